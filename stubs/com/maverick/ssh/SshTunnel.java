// Stand-in for the SSH client API's tunnel type.
package com.maverick.ssh;

public interface SshTunnel {
}
