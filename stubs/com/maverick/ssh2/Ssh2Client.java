// Stand-in for the SSH client API's SSH2 client, on Apache MINA SSHD.
package com.maverick.ssh2;

import com.sshtools.common.ssh.SshException;
import com.sshtools.common.ssh2.GlobalRequest;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.RequestHandler.Result;
import org.apache.sshd.common.util.buffer.Buffer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ssh2Client {

	public final ClientSession session;
	private final List<GlobalRequestHandler> handlers = new CopyOnWriteArrayList<>();

	public Ssh2Client(String host, int port, String username, String password) throws IOException {
		SshClient client = SshClient.setUpDefaultClient();
		client.setGlobalRequestHandlers(List.of((service, name, wantReply, buffer) -> {
			for (GlobalRequestHandler handler : handlers) {
				if (List.of(handler.supportedRequests()).contains(name)) {
					return handler.processGlobalRequest(new GlobalRequest(name, buffer.getCompactData())) ? Result.ReplySuccess : Result.ReplyFailure;
				}
			}
			return Result.Unsupported;
		}));
		client.start();
		session = client.connect(username, host, port).verify().getSession();
		session.addPasswordIdentity(password);
		session.auth().verify();
	}

	public void addRequestHandler(GlobalRequestHandler handler) {
		handlers.add(handler);
	}

	public boolean sendGlobalRequest(GlobalRequest request, boolean wantReply) throws SshException {
		Buffer buffer = session.createBuffer(SshConstants.SSH_MSG_GLOBAL_REQUEST);
		buffer.putString(request.getName());
		buffer.putBoolean(wantReply);
		buffer.putRawBytes(request.getData());
		try {
			return session.request(request.getName(), buffer, 30000) != null;
		} catch (IOException e) {
			throw new SshException(e.getMessage(), 14, e);
		}
	}
}
