// Stand-in for the SSH client API's global request.
package com.sshtools.common.ssh2;

public class GlobalRequest {

	private final String name;
	private final byte[] data;

	public GlobalRequest(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public byte[] getData() {
		return data;
	}
}
