// Stand-in for the SSH client API's reader of SSH wire data.
package com.sshtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ByteArrayReader extends DataInputStream {

	public ByteArrayReader(byte[] data) {
		super(new ByteArrayInputStream(data));
	}

	public String readString() throws IOException {
		int length = readInt();
		if (length < 0 || length > available()) {
			throw new EOFException();
		}
		return new String(readNBytes(length), StandardCharsets.UTF_8);
	}

	public void close() {
	}
}
