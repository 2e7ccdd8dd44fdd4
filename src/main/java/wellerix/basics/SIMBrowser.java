package wellerix.basics;

import com.j3d.generics.utils.ApplicationSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Finds the SIMs on USB through their driver, which answers on a TCP port ([simbrowser] host,
 * default 127.0.0.1, and port, default 30740): "VERSION" gives the driver version, "LIST" one
 * line "id;name;type;mcu;fpga;state,state,..." per SIM and then "END". The browser asks every
 * [simbrowser] period ms; it is enabled while the driver answers.
 */
public class SIMBrowser {

	public static final int DEFAULT_PORT = 30740;
	private static final String SECTION = "[simbrowser]";
	private static final int TIMEOUT = 1000;

	private final Map<Integer, SIMComponent> devices = new LinkedHashMap<Integer, SIMComponent>();
	private volatile boolean enabled;
	private volatile int dllVersion;
	private Thread thread;

	public synchronized void start() {
		if (thread != null)
			return;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SIMBrowser.this.run();
			}
		}, "SIM Browser");
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		int period = (Integer) ApplicationSettings.getValue(SECTION, "period", 2000);
		while (!Thread.currentThread().isInterrupted()) {
			enabled = poll();
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
				return;
			}
		}
		enabled = false;
	}

	/** Asks the driver once; a SIM missing from its list is dropped. @return true if it answered */
	private boolean poll() {
		String host = (String) ApplicationSettings.getValue(SECTION, "host", "127.0.0.1");
		int port = (Integer) ApplicationSettings.getValue(SECTION, "port", DEFAULT_PORT);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println("VERSION");
			dllVersion = Integer.parseInt(in.readLine().trim());
			out.println("LIST");
			Map<Integer, SIMComponent> found = new LinkedHashMap<Integer, SIMComponent>();
			String line;
			while ((line = in.readLine()) != null && !line.equals("END")) {
				String[] f = line.split(";", -1);
				int id = Integer.parseInt(f[0]);
				SIMComponent sim;
				synchronized (devices) {
					sim = devices.containsKey(id) ? devices.get(id) : new SIMComponent(id);
				}
				LinkedList<String> states = new LinkedList<String>(f[5].isEmpty() ? List.<String>of() : Arrays.asList(f[5].split(",")));
				sim.update(f[1], f[2], f[3], f[4], states);
				found.put(id, sim);
			}
			synchronized (devices) {
				devices.clear();
				devices.putAll(found);
			}
			return true;
		} catch (IOException | RuntimeException e) {
			synchronized (devices) {
				devices.clear();
			}
			return false;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The driver version as the driver gives it, e.g. 123 for 1.23. */
	public int getDLLVersion() {
		return dllVersion;
	}

	public List<SIMComponent> getDeviceList() {
		synchronized (devices) {
			return new ArrayList<SIMComponent>(devices.values());
		}
	}
}
