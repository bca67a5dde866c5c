import com.maverick.ssh.custom.CustomForwardingClient;
import com.maverick.ssh2.Ssh2Client;

public class ForwardingExample {

	// serverPort password portToBind hostToConnect portToConnect failOnRemoteUnavailable
	public static void main(String[] args) throws Exception {
		// Boolean.parseBoolean gives true only for "true" in any case, so any other sixth argument
		// turns the fail-on-unavailable option off.
		CustomForwardingClient client = new CustomForwardingClient(new Ssh2Client("localhost", Integer.parseInt(args[0]), "user", args[1]), Boolean.parseBoolean(args[5]));
		int port = client.startLocalForwarding("127.0.0.1", Integer.parseInt(args[2]), args[3], Integer.parseInt(args[4]));
		System.out.println("Bound port " + port + "; Enter stops");
		System.in.read();
		client.stopLocalForwarding("127.0.0.1", port);
		System.exit(0);
	}
}
