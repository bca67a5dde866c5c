/*
 * Tells the server, through a global request that expects no reply, when a local forwarding stops.
 * The request carries the target host and port plus the bound address and port taken from the
 * forwarding key. Every other callback does nothing, and the source address check accepts every
 * connection.
 */
package com.maverick.ssh.custom;

import com.maverick.ssh.SshTunnel;
import com.maverick.ssh2.Ssh2Client;
import com.sshtools.common.ssh2.GlobalRequest;
import com.sshtools.common.util.ByteArrayWriter;
import com.sshtools.net.ForwardingClientListener;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * A listener that informs the server with a global request when a local
 * forwarding stops. It always allows the channel to open.
 */
public class CustomForwardingClientListener implements ForwardingClientListener {

	Ssh2Client ssh2;

	public CustomForwardingClientListener(Ssh2Client ssh2) {
		this.ssh2 = ssh2;
	}

	public boolean checkLocalSourceAddress(SocketAddress localAddress, String hostToConnect, int portToConnect, String bindAddress, int bindPort) {
		// Allow all connections
		return true;
	}

	public void channelOpened(int forwardingType, String key, SshTunnel tunnel) {
	}

	public void channelClosed(int forwardingType, String key, SshTunnel tunnel) {
	}

	public void channelFailure(int forwardingType, String key, String hostToConnect, int portToConnect, boolean connectionOpen, Throwable reason) {
	}

	public void forwardingStarted(int forwardingType, String key, String hostToConnect, int portToConnect) {
	}

	public void forwardingStopped(int forwardingType, String key, String hostToConnect, int portToConnect) {
		// 1 is local forwarding
		if (forwardingType == 1) {
			ByteArrayWriter baw = new ByteArrayWriter();
			try {
				int idx = key.lastIndexOf(':');
				int portToBind = -1;
				String addressToBind;
				if(idx == -1) {
					portToBind = Integer.parseInt(key);
					addressToBind = "";
				}
				else {
					portToBind = Integer.parseInt(key.substring(idx + 1));
					addressToBind = key.substring(0, idx);
				}
				baw.writeString(hostToConnect);
				baw.writeInt(portToConnect);
				baw.writeString(addressToBind);
				baw.writeInt(portToBind);
				
				GlobalRequest request = new GlobalRequest("local-forwarding-cancelled@" + System.getProperty("ssh.request.domain", "vendor.example"), baw.toByteArray());
				// No reply is awaited, and any failure here or in parsing the key is swallowed, so
				// nothing is sent and the stop goes on.
				ssh2.sendGlobalRequest(request, false);
			} catch (Exception e) {

			}
			finally {
				try {
					baw.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
