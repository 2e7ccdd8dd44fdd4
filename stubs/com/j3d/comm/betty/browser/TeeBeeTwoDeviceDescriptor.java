// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.betty.browser;

import com.j3d.comm.defs.GeoCorrectMode;

import java.net.InetAddress;
import java.util.Map;

/**
 * A SIP found by the BettyBrowser (type code 7), with its device model, its geometry correction
 * mode (answer key geomode) and the SIPs its SDI input and output are linked to (sdisource,
 * sditarget: their IPs).
 */
public class TeeBeeTwoDeviceDescriptor extends BettyDeviceDescriptor {
	TeeBeeTwoDeviceDescriptor(InetAddress ip, InetAddress iface, BettyBrowser browser, Map<String, String> answer) {
		super(ip, iface, browser, answer);
	}

	public int getDeviceModel() {
		return getInt("model", 0);
	}

	public GeoCorrectMode getGeoMode() {
		try {
			return GeoCorrectMode.valueOf(answer.getOrDefault("geomode", "Default"));
		} catch (IllegalArgumentException e) {
			return GeoCorrectMode.Default;
		}
	}

	/** The SIP whose SDI signal this one corrects, null when it is not (or no longer) found. */
	public TeeBeeTwoDeviceDescriptor getSdiSourceDescriptor() {
		return browser.findSip(answer.get("sdisource"));
	}

	/** The SIP this one analyses for, null when it is not (or no longer) found. */
	public TeeBeeTwoDeviceDescriptor getSdiTargetDescriptor() {
		return browser.findSip(answer.get("sditarget"));
	}
}
