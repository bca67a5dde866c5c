// Stand-in for the SSH client API's forwarding listener.
package com.sshtools.net;

public interface ForwardingClientListener {

	void forwardingStopped(int forwardingType, String key, String hostToConnect, int portToConnect);
}
