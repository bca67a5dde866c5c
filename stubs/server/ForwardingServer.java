// Stand-in for the SSH server that answers the custom requests, on Apache MINA SSHD.
package server;

import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.RequestHandler.Result;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForwardingServer {

	static final String DOMAIN = "@" + System.getProperty("ssh.request.domain", "vendor.example");

	public final SshServer sshd = SshServer.setUpDefaultServer();
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public ForwardingServer(int port, String password) throws IOException {
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((username, given, session) -> password.equals(given));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.setGlobalRequestHandlers(List.of((service, name, wantReply, buffer) -> {
			if (!name.endsWith(DOMAIN)) {
				return Result.Unsupported;
			}
			String host = buffer.getString();
			int hostPort = buffer.getInt();
			String line = name + " " + host + " " + hostPort + " " + buffer.getString() + " " + buffer.getInt();
			System.out.println(line);
			requests.add(line);
			if (name.startsWith("local-forwarding-started@")) {
				try (Socket socket = new Socket(host, hostPort)) {
				} catch (IOException e) {
					return Result.ReplyFailure;
				}
			}
			return Result.ReplySuccess;
		}));
		sshd.start();
	}

	public void cancel(String host, int port, String address, int bindPort) throws IOException {
		for (Session session : sshd.getActiveSessions()) {
			Buffer buffer = session.createBuffer(SshConstants.SSH_MSG_GLOBAL_REQUEST);
			buffer.putString("remote-client-cancelled-remote-forwarding" + DOMAIN);
			buffer.putBoolean(false);
			buffer.putString(host);
			buffer.putInt(port);
			buffer.putString(address);
			buffer.putInt(bindPort);
			session.writePacket(buffer);
		}
	}

	public static void main(String[] args) throws IOException {
		ForwardingServer server = new ForwardingServer(Integer.parseInt(args[0]), args[1]);
		Scanner input = new Scanner(System.in);
		while (input.hasNext()) {
			server.cancel(input.next(), input.nextInt(), input.next(), input.nextInt());
		}
	}
}
