// Stand-in for the SSH client API's exception.
package com.sshtools.common.ssh;

public class SshException extends Exception {

	public SshException(String message, int reason) {
		super(message);
	}

	public SshException(String message, int reason, Throwable cause) {
		super(message, cause);
	}
}
