// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.betty.browser;

import com.j3d.generics.utils.ApplicationSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Finds the devices on the network: every period it sends the query "BETTY?" from each used
 * interface to the query address ([bettybrowser] queryaddress, default 127.0.0.1, port
 * queryport, default 30720), takes each answer as one device and tells its observers. A device
 * that stops answering is dropped after MAX_AGE rounds. The interfaces are the loopback ones,
 * or those named in [bettybrowser] interfaces (comma separated).
 */
public class BettyBrowser extends Observable {
	public static final int DEFAULT_PORT = 30720;
	public static final String QUERY = "BETTY?";
	private static final String SECTION = "[bettybrowser]";
	private static final int TIMEOUT = 200;
	private static final int MAX_AGE = 4;

	/** 0 IP, 1 device name, 2 chassis and device number (the browser panel's sort buttons). */
	private static volatile int sortAfter = 2;

	public static final Comparator<BettyDeviceDescriptor> BettyDeviceComparator = BettyBrowser::compareBettyComps;

	private final List<BettyDeviceDescriptor> devices = new LinkedList<>();
	private final HashMap<String, NetInfo> interfaces = new LinkedHashMap<>();
	private final int period, queryPort;
	private final String queryAddress;
	private Thread thread;

	public BettyBrowser() {
		period = (Integer) ApplicationSettings.getValue(SECTION, "period", 2000);
		queryAddress = (String) ApplicationSettings.getValue(SECTION, "queryaddress", "127.0.0.1");
		queryPort = (Integer) ApplicationSettings.getValue(SECTION, "queryport", DEFAULT_PORT);
		String names = (String) ApplicationSettings.getValue(SECTION, "interfaces", "");
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				boolean wanted = names.isEmpty() ? ni.isLoopback() : Arrays.asList(names.split("\\s*,\\s*")).contains(ni.getName());
				InetAddress own = getFirstAddressV4(ni);
				if (wanted && ni.isUp() && own != null)
					interfaces.put(ni.getName(), new NetInfo(ni, "Net: " + own.getHostAddress() + " (" + ni.getDisplayName() + ")", 0, true));
			}
		} catch (SocketException e) {
			System.err.println("BettyBrowser: cannot list the network interfaces: " + e);
		}
	}

	public synchronized void start() {
		if (thread != null)
			return;
		thread = new Thread(this::run, "Betty Browser");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		thread = null;
		notifyAll();
	}

	public synchronized boolean isConnected() {
		return thread != null && thread.isAlive();
	}

	private void run() {
		while (isRunning()) {
			for (NetInfo net : interfaces.values())
				if (net.used)
					net.sipCount = search(net);
			synchronized (devices) {
				for (Iterator<BettyDeviceDescriptor> it = devices.iterator(); it.hasNext();)
					if (++it.next().age > MAX_AGE)
						it.remove();
			}
			setChanged();
			notifyObservers();
			synchronized (this) {
				try {
					if (isRunning())
						wait(period);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private synchronized boolean isRunning() {
		return thread == Thread.currentThread();
	}

	/** Sends the query from the interface's address and takes the answers; returns their number. */
	private int search(NetInfo net) {
		InetAddress own = getFirstAddressV4(net.netInterface);
		int count = 0;
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(own, 0))) {
			byte[] q = QUERY.getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(q, q.length, InetAddress.getByName(queryAddress), queryPort));
			socket.setSoTimeout(TIMEOUT);
			byte[] buf = new byte[4096];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				found(p.getAddress(), own, parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)));
				count++;
			}
		} catch (SocketTimeoutException e) {
			return count;
		} catch (IOException e) {
			System.err.println("BettyBrowser: search on " + net.interfaceInfo + " failed: " + e);
			return count;
		}
	}

	static Map<String, String> parse(String text) {
		Map<String, String> answer = new LinkedHashMap<>();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				answer.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return answer;
	}

	private void found(InetAddress ip, InetAddress iface, Map<String, String> answer) {
		synchronized (devices) {
			for (BettyDeviceDescriptor d : devices)
				if (d.ip.equals(ip)) {
					d.update(answer);
					return;
				}
			devices.add(BettyDeviceDescriptor.create(ip, iface, this, answer));
		}
	}

	TeeBeeTwoDeviceDescriptor findSip(String ip) {
		synchronized (devices) {
			for (BettyDeviceDescriptor d : devices)
				if (d instanceof TeeBeeTwoDeviceDescriptor && d.getIPString().equals(ip))
					return (TeeBeeTwoDeviceDescriptor) d;
		}
		return null;
	}

	/** The devices of the given type codes (all for null), sorted by the sort parameter. */
	public List<BettyDeviceDescriptor> getAddressList(int[] types) {
		List<BettyDeviceDescriptor> list = new ArrayList<>();
		synchronized (devices) {
			for (BettyDeviceDescriptor d : devices)
				if (types == null || Arrays.stream(types).anyMatch(t -> t == d.type))
					list.add(d);
		}
		list.sort(BettyDeviceComparator);
		return list;
	}

	public List<BettyDeviceDescriptor> getBettiesInChassis(String chassisID) {
		List<BettyDeviceDescriptor> list = new ArrayList<>();
		for (BettyDeviceDescriptor d : getAddressList(null))
			if (chassisID != null && chassisID.equalsIgnoreCase(d.getChassisID()))
				list.add(d);
		return list;
	}

	/** The device of the given types with that device number in the chassis, or null. */
	public BettyDeviceDescriptor getBettyInChassis(int[] types, int deviceNumber, String chassisID) {
		for (BettyDeviceDescriptor d : getAddressList(types))
			if (d.getDeviceNumber() == deviceNumber && chassisID != null && chassisID.equalsIgnoreCase(d.getChassisID()))
				return d;
		return null;
	}

	/** The live map of the interfaces searched on (an XPortBrowser may be handed it too). */
	public HashMap<String, NetInfo> getInterfaceList() {
		return interfaces;
	}

	public void setDeviceListSortParameter(int sort) {
		sortAfter = sort;
	}

	/** Tells the observers that the extras of the device have changed. */
	public void setBettyExtraHasChanged(BettyDeviceDescriptor bc) {
		setChanged();
		notifyObservers(bc);
	}

	public static InetAddress getFirstAddressV4(NetworkInterface netint) {
		for (Enumeration<InetAddress> e = netint.getInetAddresses(); e.hasMoreElements();) {
			InetAddress address = e.nextElement();
			if (address instanceof Inet4Address)
				return address;
		}
		return null;
	}

	/** Orders by the sort parameter; missing names and chassis go last, ties by IP. */
	public static int compareBettyComps(BettyDeviceDescriptor b1, BettyDeviceDescriptor b2) {
		int c = 0;
		if (sortAfter == 1)
			c = compareNullLast(b1.getBettyExtra("devicename"), b2.getBettyExtra("devicename"));
		else if (sortAfter == 2) {
			c = compareNullLast(b1.getChassisID(), b2.getChassisID());
			if (c == 0)
				c = Integer.compare(b1.getDeviceNumber(), b2.getDeviceNumber());
		}
		return c != 0 ? c : Arrays.compareUnsigned(b1.ip.getAddress(), b2.ip.getAddress());
	}

	private static int compareNullLast(String s1, String s2) {
		if (s1 == null || s2 == null)
			return s1 == null ? (s2 == null ? 0 : 1) : -1;
		return s1.compareToIgnoreCase(s2);
	}
}
