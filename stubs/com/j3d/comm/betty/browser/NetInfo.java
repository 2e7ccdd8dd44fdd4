// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.betty.browser;

import java.net.NetworkInterface;

/** A network interface a browser may search on, with its label, device count and use flag. */
public class NetInfo {
	public NetworkInterface netInterface;
	public String interfaceInfo;
	public int sipCount;
	public boolean used;

	public NetInfo(NetworkInterface netInterface, String interfaceInfo, int sipCount, boolean used) {
		this.netInterface = netInterface;
		this.interfaceInfo = interfaceInfo;
		this.sipCount = sipCount;
		this.used = used;
	}
}
