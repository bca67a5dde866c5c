// Stand-in for the SSH client API's global request handler.
package com.maverick.ssh2;

import com.sshtools.common.ssh.SshException;
import com.sshtools.common.ssh2.GlobalRequest;

public interface GlobalRequestHandler {

	String[] supportedRequests();

	boolean processGlobalRequest(GlobalRequest request) throws SshException;
}
