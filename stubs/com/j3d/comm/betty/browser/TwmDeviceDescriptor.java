// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.betty.browser;

import java.net.InetAddress;
import java.util.Map;

/** A 3WM found by the BettyBrowser (type code 13). */
public class TwmDeviceDescriptor extends BettyDeviceDescriptor {
	TwmDeviceDescriptor(InetAddress ip, InetAddress iface, BettyBrowser browser, Map<String, String> answer) {
		super(ip, iface, browser, answer);
	}
}
