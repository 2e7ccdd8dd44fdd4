// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.betty.browser;

import com.j3d.comm.daisy.chain.DaisyDeviceChain;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A device found by the BettyBrowser, made from its discovery answer (lines "key=value": type
 * (7 SIP, 12 SNU, 13 3WM, 14 SPG), number, model, modelstring, chassisid, chassisname,
 * chassisxportmac, chainports, extra.NAME). Two descriptors are equal when they have the same IP.
 */
public class BettyDeviceDescriptor {
	final InetAddress ip;
	final InetAddress interfaceAddress;
	final BettyBrowser browser;
	int age;
	final int type;
	volatile Map<String, String> answer;
	private volatile boolean extrasChanged;
	private final List<DaisyDeviceChain> daisyChains = new CopyOnWriteArrayList<>();

	BettyDeviceDescriptor(InetAddress ip, InetAddress interfaceAddress, BettyBrowser browser, Map<String, String> answer) {
		this.ip = ip;
		this.interfaceAddress = interfaceAddress;
		this.browser = browser;
		this.answer = answer;
		this.type = getInt("type", 0);
	}

	static BettyDeviceDescriptor create(InetAddress ip, InetAddress iface, BettyBrowser browser, Map<String, String> answer) {
		switch (answer.getOrDefault("type", "")) {
			case "7": return new TeeBeeTwoDeviceDescriptor(ip, iface, browser, answer);
			case "12": return new SnuDeviceDescriptor(ip, iface, browser, answer);
			case "13": return new TwmDeviceDescriptor(ip, iface, browser, answer);
			case "14": return new SpgDeviceDescriptor(ip, iface, browser, answer);
			default: return new BettyDeviceDescriptor(ip, iface, browser, answer);
		}
	}

	/** Takes a newer answer of the same device; a change of its extras raises the changed flag. */
	void update(Map<String, String> newAnswer) {
		for (Map.Entry<String, String> e : newAnswer.entrySet())
			if (e.getKey().startsWith("extra.") && !e.getValue().equals(answer.get(e.getKey())))
				extrasChanged = true;
		for (String key : answer.keySet())
			if (key.startsWith("extra.") && !newAnswer.containsKey(key))
				extrasChanged = true;
		answer = newAnswer;
		age = 0;
	}

	int getInt(String key, int def) {
		try {
			return Integer.decode(answer.get(key));
		} catch (NumberFormatException | NullPointerException e) {
			return def;
		}
	}

	public String getBettyExtra(String name) {
		return answer.get("extra." + name);
	}

	public boolean getBettyExtrasHaveChanged() {
		return extrasChanged;
	}

	public void setBettyExtrasHaveChanged(boolean changed) {
		extrasChanged = changed;
	}

	public String getIPString() {
		return ip.getHostAddress();
	}

	/** The first IPv4 address of the interface the device answered on. */
	public String getInterfaceAdr() {
		return interfaceAddress.getHostAddress();
	}

	public int getDeviceNumber() {
		return getInt("number", 0);
	}

	public String getDeviceName() {
		String name = getBettyExtra("devicename");
		return name != null ? name : getDeviceModelString();
	}

	public String getDeviceModelString() {
		return answer.get("modelstring");
	}

	public String getChassisID() {
		return answer.get("chassisid");
	}

	public String getChassisName() {
		return answer.get("chassisname");
	}

	/**
	 * The MAC of the XPort assigned to the chassis, as the backplane keeps it ("0xAABBCCDDEEFF"),
	 * in the "AA:BB:CC:DD:EE:FF" form the XPort browser uses; null when none is kept.
	 */
	public String getChassisXportMac() {
		String hex = answer.get("chassisxportmac");
		if (hex == null || !hex.matches("(?i)0x[0-9a-f]{12}"))
			return null;
		return hex.substring(2).toUpperCase().replaceAll("(..)(?!$)", "$1:");
	}

	/** The TCP port of control chain chain (counted from 0), 0 when the device has none. */
	public int getControlChainPort(int chain) {
		String[] ports = answer.getOrDefault("chainports", "").split(",");
		try {
			return chain >= 0 && chain < ports.length ? Integer.parseInt(ports[chain].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Asks each control chain of the device which daisy devices are on it. */
	public void identifyDaisyDevices() {
		for (int chain = 0; getControlChainPort(chain) != 0; chain++) {
			if (daisyChains.size() <= chain)
				daisyChains.add(new DaisyDeviceChain(this, chain));
			daisyChains.get(chain).identify(getIPString(), getControlChainPort(chain));
		}
	}

	/** The daisy devices of control chain chain (counted from 0) as last identified, or null. */
	public DaisyDeviceChain getDaisyChain(int chain) {
		return chain >= 0 && chain < daisyChains.size() ? daisyChains.get(chain) : null;
	}

	/** Adds the device's daisy chains, in chain order, to chains. */
	public void getDaisyDevices(List<DaisyDeviceChain> chains) {
		chains.addAll(daisyChains);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BettyDeviceDescriptor && ip.equals(((BettyDeviceDescriptor) obj).ip);
	}

	@Override
	public int hashCode() {
		return ip.hashCode();
	}
}
