// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cmdPort.browser;

import com.j3d.generics.utils.ApplicationSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the IntelleCal PCs: every period ([cmdportbrowser] period, default 2000 ms) it sends the
 * query "CMDPORT?" to [cmdportbrowser] queryaddress (default 127.0.0.1), port queryport (default
 * 30760), and takes each answer (lines "key=value") as one PC. A PC that stops answering is dropped
 * after MAX_AGE rounds. The first search is done before getInstance returns.
 */
public class CmdPortBrowser {
	public static final String QUERY = "CMDPORT?";
	private static final String SECTION = "[cmdportbrowser]";
	private static final int TIMEOUT = 200;
	private static final int MAX_AGE = 3;

	private static CmdPortBrowser instance;

	private final List<CmdPortDeviceDescriptor> devices = new ArrayList<>();

	private CmdPortBrowser() {
		search();
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep((Integer) ApplicationSettings.getValue(SECTION, "period", 2000));
				} catch (InterruptedException e) {
					return;
				}
				search();
			}
		}, "CmdPort Browser");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized CmdPortBrowser getInstance() {
		if (instance == null)
			instance = new CmdPortBrowser();
		return instance;
	}

	/** The PCs found, sorted. */
	public List<CmdPortDeviceDescriptor> getDeviceList() {
		synchronized (devices) {
			List<CmdPortDeviceDescriptor> list = new ArrayList<>(devices);
			Collections.sort(list);
			return list;
		}
	}

	private void search() {
		synchronized (devices) {
			devices.removeIf(d -> ++d.age > MAX_AGE);
		}
		try (DatagramSocket socket = new DatagramSocket()) {
			InetAddress query = InetAddress.getByName((String) ApplicationSettings.getValue(SECTION, "queryaddress", "127.0.0.1"));
			byte[] q = QUERY.getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(q, q.length, query, (Integer) ApplicationSettings.getValue(SECTION, "queryport", 30760)));
			socket.setSoTimeout(TIMEOUT);
			byte[] buf = new byte[2048];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				found(p.getAddress().getHostAddress(), parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)));
			}
		} catch (SocketTimeoutException e) {
			// all answers are in
		} catch (IOException e) {
			System.err.println("CmdPortBrowser: search failed: " + e);
		}
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> answer = new LinkedHashMap<>();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				answer.put(line.substring(0, eq), line.substring(eq + 1).trim());
		}
		return answer;
	}

	private void found(String ip, Map<String, String> answer) {
		CmdPortDeviceDescriptor d = new CmdPortDeviceDescriptor(ip, answer);
		synchronized (devices) {
			int i = devices.indexOf(d);
			if (i >= 0)
				devices.get(i).updateInfo(answer);
			else
				devices.add(d);
		}
	}
}
