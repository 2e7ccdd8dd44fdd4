// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cmdPort.browser;

import java.util.Map;

/**
 * An IntelleCal PC found by the CmdPortBrowser, made from its discovery answer (info: name,
 * udpport, tcpport, busy). Two descriptors are equal when they have the same IP and TCP port.
 */
public class CmdPortDeviceDescriptor implements Comparable<CmdPortDeviceDescriptor> {
	private final String ipAddress;
	public int udpPort;
	public int tcpPort;
	public String name;
	public Map<String, String> info;
	int age;

	public CmdPortDeviceDescriptor(String ipAddress, Map<String, String> info) {
		this.ipAddress = ipAddress;
		updateInfo(info);
	}

	/** Takes a newer discovery answer of the device. */
	public void updateInfo(Map<String, String> info) {
		this.info = info;
		udpPort = Integer.parseInt(info.getOrDefault("udpport", "0"));
		tcpPort = Integer.parseInt(info.getOrDefault("tcpport", "0"));
		name = info.getOrDefault("name", "");
		age = 0;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/** Whether a client is connected to the PC's command port. */
	public boolean isBusy() {
		return "1".equals(info.get("busy"));
	}

	@Override
	public int compareTo(CmdPortDeviceDescriptor o) {
		int c = ipAddress.compareTo(o.ipAddress);
		return c != 0 ? c : Integer.compare(tcpPort, o.tcpPort);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CmdPortDeviceDescriptor && compareTo((CmdPortDeviceDescriptor) o) == 0;
	}

	@Override
	public int hashCode() {
		return ipAddress.hashCode() * 31 + tcpPort;
	}

	@Override
	public String toString() {
		return name + " @" + ipAddress + ":" + tcpPort + (isBusy() ? " (busy)" : "");
	}
}
