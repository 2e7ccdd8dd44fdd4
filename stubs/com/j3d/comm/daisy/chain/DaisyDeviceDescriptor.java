// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.chain;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A device on a daisy chain: where it is (chain, address), what it is (its BettyDevice) and
 * whether it is a ghost, i.e. was on the chain once but no longer answers.
 */
public class DaisyDeviceDescriptor {

	/** What a daisy device is, in the device kind and model codes of the device browser. */
	public static class BettyDevice {
		private final int kind, model;
		private final String name;
		private final Map<Integer, String> unitVersions;

		public BettyDevice(int kind, int model, String name, Map<Integer, String> unitVersions) {
			this.kind = kind;
			this.model = model;
			this.name = name;
			this.unitVersions = Collections.unmodifiableMap(new TreeMap<>(unitVersions));
		}

		public int getDeviceKind() {
			return kind;
		}

		public int getDeviceModel() {
			return model;
		}

		public String getDeviceName() {
			return name;
		}

		/** Firmware version of each unit of the device, by unit number. */
		public Map<Integer, String> getUnitVersions() {
			return unitVersions;
		}
	}

	private final int chain, address;
	private volatile BettyDevice bettyDevice;
	private volatile boolean ghost;
	BettyDeviceDescriptor sip;

	public DaisyDeviceDescriptor(int chain, int address, BettyDevice bettyDevice) {
		this.chain = chain;
		this.address = address;
		this.bettyDevice = bettyDevice;
	}

	/**
	 * The device of chain described by a line of an identify answer:
	 * "address;kind;model;name;unit=version,unit=version".
	 */
	public static DaisyDeviceDescriptor parse(int chain, String line) {
		String[] f = line.split(";", -1);
		Map<Integer, String> versions = new TreeMap<>();
		if (f.length > 4 && !f[4].isEmpty())
			for (String v : f[4].split(",")) {
				String[] uv = v.split("=", 2);
				versions.put(Integer.parseInt(uv[0].trim()), uv[1].trim());
			}
		return new DaisyDeviceDescriptor(chain, Integer.parseInt(f[0].trim()),
				new BettyDevice(Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()), f[3], versions));
	}

	public int getChain() {
		return chain;
	}

	public int getAddress() {
		return address;
	}

	/** The SIP whose control chain the device is on, null when not known. */
	public BettyDeviceDescriptor getSip() {
		return sip;
	}

	public BettyDevice getBettyDevice() {
		return bettyDevice;
	}

	public boolean isGhost() {
		return ghost;
	}

	void setGhost(boolean ghost) {
		this.ghost = ghost;
	}

	void setBettyDevice(BettyDevice bettyDevice) {
		this.bettyDevice = bettyDevice;
	}
}
