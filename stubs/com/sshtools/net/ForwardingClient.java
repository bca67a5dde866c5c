// Stand-in for the SSH client API's forwarding client, on Apache MINA SSHD.
package com.sshtools.net;

import com.maverick.ssh2.Ssh2Client;
import com.sshtools.common.ssh.SshException;
import org.apache.sshd.common.util.net.SshdSocketAddress;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForwardingClient {

	private final Ssh2Client ssh2;
	private final List<ForwardingClientListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, SshdSocketAddress[]> forwardings = new ConcurrentHashMap<>();

	public ForwardingClient(Ssh2Client ssh2) {
		this.ssh2 = ssh2;
	}

	public void addListener(ForwardingClientListener listener) {
		listeners.add(listener);
	}

	public int startLocalForwarding(String addressToBind, int portToBind, String hostToConnect, int portToConnect) throws SshException {
		SshdSocketAddress remote = new SshdSocketAddress(hostToConnect, portToConnect);
		try {
			SshdSocketAddress bound = ssh2.session.startLocalPortForwarding(new SshdSocketAddress(addressToBind, portToBind), remote);
			forwardings.put(addressToBind + ":" + bound.getPort(), new SshdSocketAddress[] { bound, remote });
			return bound.getPort();
		} catch (IOException e) {
			throw new SshException(e.getMessage(), 14, e);
		}
	}

	public boolean hasLocalForwarding(String addressToBind, int portToBind) {
		return forwardings.containsKey(addressToBind + ":" + portToBind);
	}

	public void stopLocalForwarding(String addressToBind, int portToBind) throws SshException {
		String key = addressToBind + ":" + portToBind;
		SshdSocketAddress[] forwarding = forwardings.remove(key);
		if (forwarding != null) {
			try {
				ssh2.session.stopLocalPortForwarding(forwarding[0]);
			} catch (IOException e) {
				throw new SshException(e.getMessage(), 14, e);
			}
			for (ForwardingClientListener listener : listeners) {
				listener.forwardingStopped(1, key, forwarding[1].getHostName(), forwarding[1].getPort());
			}
		}
	}
}
