package com.maverick.ssh.custom;

import com.maverick.ssh2.GlobalRequestHandler;
import com.maverick.ssh2.Ssh2Client;
import com.sshtools.common.ssh.SshException;
import com.sshtools.common.ssh2.GlobalRequest;
import com.sshtools.common.util.ByteArrayReader;
import com.sshtools.common.util.ByteArrayWriter;
import com.sshtools.net.ForwardingClient;

import java.io.IOException;

/**
 * A forwarding client that notifies the server with a global request before
 * starting a local forwarding, and stops local forwardings when the server
 * requests their cancellation.
 */
public class CustomForwardingClient extends ForwardingClient {

	boolean failOnRemoteUnavailable = false;
	Ssh2Client ssh2;

	/**
	 * The name is built once when the class loads, so later changes to ssh.request.domain do not
	 * affect it, while the start and cancel names read the property on every call.
	 */
	private static final String CANCEL_REMOTE_FORWARDING_REQUEST = "remote-client-cancelled-remote-forwarding@" + System.getProperty("ssh.request.domain", "vendor.example");

	/**
	 * Construct a new forwarding client based on the specified Ssh2Client
	 * instance.
	 * 
	 * @param ssh2 Ssh2Client
	 * @param failOnRemoteUnavailable fail when the server does not accept the forwarding
	 * @throws SshException
	 */
	public CustomForwardingClient(Ssh2Client ssh2, boolean failOnRemoteUnavailable) throws SshException {
		super(ssh2);
		this.ssh2 = ssh2;
		this.failOnRemoteUnavailable = failOnRemoteUnavailable;
		addListener(new CustomForwardingClientListener(ssh2));
		// Registers the handler on the client so that cancellation requests from the server reach
		// this instance.
		ssh2.addRequestHandler(new ForwardingCancellationHandler());
	}

	/**
	 * Start a local forwarding listener on the given address and port.
	 * Connections made to it will then be forwarded to the host:port provided.
	 * The server is first informed with a global request; if it refuses and
	 * failOnRemoteUnavailable is set, the forwarding is not started.
	 * 
	 * @param addressToBind String
	 * @param portToBind int
	 * @param hostToConnect String
	 * @param portToConnect int
	 * @throws SshException
	 */
	@Override
	public int startLocalForwarding(String addressToBind, int portToBind, String hostToConnect, int portToConnect) throws SshException {

		ByteArrayWriter baw = new ByteArrayWriter();
		try {
			// Payload order is host to connect, its port, bind address, bind port. The
			// cancellation handler reads the same layout.
			baw.writeString(hostToConnect);
			baw.writeInt(portToConnect);
			baw.writeString(addressToBind);
			baw.writeInt(portToBind);

			GlobalRequest request = new GlobalRequest("local-forwarding-started@" + System.getProperty("ssh.request.domain", "vendor.example"), baw.toByteArray());
			// true makes the call wait for the server's reply, so success reflects whether the
			// server accepted.
			boolean success = ssh2.sendGlobalRequest(request, true);
			// When failOnRemoteUnavailable is false, a refusal is ignored and the local listener
			// starts anyway.
			if (success || !failOnRemoteUnavailable) {
				return super.startLocalForwarding(addressToBind, portToBind, hostToConnect, portToConnect);
			} else {
				if(!success && failOnRemoteUnavailable)
					throw new SshException("Remote forwarding for " + addressToBind + ":" + portToBind + " is unavailable", 14);
			}
		} catch (IOException e) {
			throw new SshException("Failed to start local forwarding configuration", 14, e);
		} finally {
			try {
				baw.close();
			} catch (IOException e1) {
			}
		}

		throw new SshException("Failed to start local forwarding configuration", 14);
	}
	
	class ForwardingCancellationHandler implements GlobalRequestHandler {

		public String[] supportedRequests() {
			return new String[]{ CANCEL_REMOTE_FORWARDING_REQUEST } ;
		}

		@Override
		public boolean processGlobalRequest(GlobalRequest request) throws SshException {
			if(request.getName().equals(CANCEL_REMOTE_FORWARDING_REQUEST)) {
				ByteArrayReader bar = new ByteArrayReader(request.getData());
				int portConnected;
				String addressBound;
				int portBound;
				
				try {
					// The host string is read only to move past it. The fields must be read in the
					// order they were written.
					bar.readString();
					portConnected = (int)bar.readInt();
					addressBound = bar.readString();
					portBound = (int)bar.readInt();
					// Addresses and ports this client is not forwarding are ignored.
					if(hasLocalForwarding(addressBound, portBound)) {
						stopLocalForwarding(addressBound, portBound);
						return true;
					}
					
				} catch (IOException e) {
					return false;
				}
				finally {
					bar.close();
				}
			}
			return false;
		}
		
	}

}
