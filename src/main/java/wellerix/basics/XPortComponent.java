/*
 * Describes one device found on the network: the reply bytes, the address the reply came from, the
 * local interface address it arrived on, an age counter and a number. The copy constructor copies
 * the buffer into a new array, so a copy keeps its bytes when the source buffer is refilled.
 * Equality and hashing go by the IP text, and the MAC is read from the last six buffer bytes.
 */
package wellerix.basics;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Stuff describing a XPort
 */
public class XPortComponent {
	
	/**
	 * Thirty bytes, of which the MAC getters read indices 24 to 29.
	 */
	public byte[] buffer = new byte[30];
	public InetAddress ip;
	public InetAddress interfaceAddress;
	public int      age;
	
	public int      deviceNumber;
	public String   deviceName;
	
	public XPortComponent() {
		this((InetAddress)null);
	}
	
	public XPortComponent(InetAddress net) {
		ip = net;
		interfaceAddress = null;
	}
	
	public XPortComponent(InetAddress net, InetAddress ifaceAddr) {
		ip = net;
		interfaceAddress = ifaceAddr;
	}

	public XPortComponent(XPortComponent xp) {
		this();
		buffer = Arrays.copyOf(xp.buffer, xp.buffer.length);
		ip = xp.ip;
		interfaceAddress = xp.interfaceAddress;
		deviceNumber = xp.deviceNumber;
		deviceName = xp.deviceName;
		age = xp.age;
	}

	@Override
	public String toString() {
		if (ip != null) {
			return getIPString() + " - " + getMACString();
		} else {
			return "unknown xport";
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof XPortComponent) {
			XPortComponent other = (XPortComponent)obj;
			// Two components with null ip both give "" and so compare equal.
			return (getIPString().equalsIgnoreCase(other.getIPString()));
		}
		if (obj instanceof String) {
			return (getIPString().equalsIgnoreCase((String)obj));
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Upper-casing matches the case-insensitive equals, so equal objects share a hash.
		return getIPString().toUpperCase().hashCode();
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	public InetAddress getNetAddr() {
		return ip;
	}

	public String getInterfaceAdr() {
		return (interfaceAddress != null) ? interfaceAddress.getHostAddress() : "unknown interface";
	}

	public String getIPString() {
		return (ip != null)
				? ip.getHostAddress()
				: "";
	}
	
	//  TODO alternate method way to do this?
	public String getMACString() {
		StringBuffer mac = new StringBuffer();
		// MAC address is read from bytes 24..29 of the reply
		for (int i = 0; i < 6; ++i) {
			// %02X prints a byte as unsigned, so 0x0A gives "0A" and (byte)0xF6 gives "F6".
			mac.append(String.format("%02X", buffer[24+i]));
			if (i < 5) {
				mac.append(":");
			}
		}
		return mac.toString();
	}

	//  TODO alternate method way to do this?
	public String getMACHexString() {
		StringBuffer mac = new StringBuffer();
		mac.append("0x");
		// MAC address is read from bytes 24..29 of the reply
		for (int i = 0; i < 6; ++i) {
			// Same bytes with no separators and a "0x" prefix, twelve hex digits in all.
			mac.append(String.format("%02X", buffer[24+i]));
		}
		return mac.toString();
	}

}
