/*
 * JUnit 4 tests of CustomForwardingClient against an embedded forwarding server. They check that
 * traffic passes through a local forwarding and that the server is told of it. A target that
 * refuses connections should fail the start only when failOnRemoteUnavailable is true. A
 * server-sent cancellation should stop only the forwarding whose bind port it names.
 */
package com.maverick.ssh.custom;

import static org.junit.Assert.*;

import com.maverick.ssh2.Ssh2Client;
import com.sshtools.common.ssh.SshException;
import org.junit.Test;
import server.ForwardingServer;

import java.net.ServerSocket;
import java.net.Socket;

public class CustomForwardingClientTest {

	ForwardingServer server;
	int sshPort;

	/**
	 * JUnit 4 makes a new instance for each test, so each test gets one server on a system-chosen
	 * port, and every client in that test shares it.
	 */
	CustomForwardingClient client(boolean failOnRemoteUnavailable) throws Exception {
		if (server == null) {
			server = new ForwardingServer(0, "secret");
			sshPort = server.sshd.getPort();
		}
		return new CustomForwardingClient(new Ssh2Client("localhost", sshPort, "user", "secret"), failOnRemoteUnavailable);
	}

	@Test
	public void forwardsThroughTheServer() throws Exception {
		// The target is the server's own SSH port, so a connection through the tunnel should first
		// read the server's "SSH-2.0-" identification line.
		int port = client(true).startLocalForwarding("127.0.0.1", 0, "localhost", sshPort);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			assertEquals("SSH-2.0-", new String(socket.getInputStream().readNBytes(8)));
		}
		// The logged line names the requested bind port, 0, rather than the port actually bound.
		assertTrue(server.requests.contains("local-forwarding-started@vendor.example localhost " + sshPort + " 127.0.0.1 0"));
	}

	@Test
	public void refusalStopsTheForwardingOnlyWhenAsked() throws Exception {
		int closed;
		// Opening and closing a socket yields a port number that is most likely free, so
		// connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		SshException e = assertThrows(SshException.class, () -> client(true).startLocalForwarding("127.0.0.1", 0, "localhost", closed));
		assertEquals("Remote forwarding for 127.0.0.1:0 is unavailable", e.getMessage());
		CustomForwardingClient client = client(false);
		// With the option off, the same refusal leaves the forwarding registered under its
		// returned port.
		assertTrue(client.hasLocalForwarding("127.0.0.1", client.startLocalForwarding("127.0.0.1", 0, "localhost", closed)));
	}

	@Test
	public void serverCancellationStopsTheMatchingForwarding() throws Exception {
		CustomForwardingClient client = client(true);
		int kept = client.startLocalForwarding("127.0.0.1", 0, "localhost", sshPort);
		int cancelled = client.startLocalForwarding("127.0.0.1", 0, "localhost", sshPort);
		// Bind port 1 matches neither forwarding, so this cancellation should stop nothing.
		server.cancel("localhost", sshPort, "127.0.0.1", 1);
		server.cancel("localhost", sshPort, "127.0.0.1", cancelled);
		String line = "local-forwarding-cancelled@vendor.example localhost " + sshPort + " 127.0.0.1 " + cancelled;
		// The cancellation arrives asynchronously, so the test polls for up to 100 × 100 ms = 10
		// s.
		for (int i = 0; i < 100 && !server.requests.contains(line); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.requests.contains(line));
		// The kept forwarding differs from the cancelled one only in its bind port.
		assertTrue(client.hasLocalForwarding("127.0.0.1", kept));
	}
}
