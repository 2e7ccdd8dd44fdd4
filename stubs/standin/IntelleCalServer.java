// Stand-in for the IntelleCal PCs and their command port (not available here), on loopback
// addresses only. Written from the callers of the cmdPort library in this code.
package standin;

import com.j3d.comm.cmdPort.browser.CmdPortBrowser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IntelleCal PCs intellecal.n (keys ip, tcpport, name, value.KEY = initial values, locked = keys
 * that can not be set, steptime = ms the PC takes for each state it walks by itself, default 1000).
 * Discovery: the query "CMDPORT?" on UDP cmdport.address:cmdport.port (default 127.0.0.1:30760)
 * gets one answer per PC from its own address (name, udpport, tcpport, busy = 1 while a client is
 * connected). Command port (TCP ip:tcpport), one line each: "get K" answers "K=value"; "set K V"
 * answers "K=V" (or "K=current;locked") and tells the other clients that watch K "K=V";
 * "watchAddParam K" / "watchAddTrigger K" / "watchDelete K" (un)watch; "doTrigger K V" answers
 * "K=V;accepted" and tells the other clients that watch the trigger "K=V". An unknown key or
 * command answers "!" and the error.
 * <p>
 * The PC's own course, as the IntelleCal window orders it: a set of PnSipAddress connects to that
 * SIP (PnIntelleCalState 12 initializing, then 2, the first setup step); a set of PnIntelleCalState
 * is the setup step the user moved to; the last one (10) is followed by setup complete (13) and the
 * calibration (27, 14 to 19, with PnIntelleCalProgress 0 to 1), which ends in calibration complete
 * (1) and the trigger PnTriggerLutFilesReady (the files are LutFileServer's). The trigger
 * PnTriggerAbort (abort or disconnect) goes back to disconnected (0). Each state comes with its
 * PnIntelleCalMessage; a new order ends a course under way.
 */
public class IntelleCalServer {
	private static final String STATE = "PnIntelleCalState", MESSAGE = "PnIntelleCalMessage", PROGRESS = "PnIntelleCalProgress";
	/** Courses the PC walks by itself: state, message and progress (null: none) of each step. */
	private static final String[][] CONNECT = {{"12", "Moving rig...", null}, {"2", "Define maximum zoom", null}};
	private static final String[][] CALIBRATION = {{"13", "Setup done", null}, {"27", "Alignment started", "0"},
			{"14", "Looking up the lenses", "0.1"}, {"15", "Matching zoom", "0.25"}, {"16", "Matching background", "0.45"},
			{"17", "Matching foreground", "0.65"}, {"18", "Optimizing iris", "0.8"}, {"19", "Uploading LUTs", "0.95"},
			{"1", "Calibration completed", "1"}};
	private static final String[][] ABORT = {{"0", "Disconnected from Sip", null}};
	private static final String[][] NONE = {};

	/** One IntelleCal PC: its values and its clients. */
	static class Pc {
		final InetAddress ip;
		final int tcpPort;
		final String name;
		final Map<String, String> values = new ConcurrentHashMap<>();
		final Set<String> locked = new HashSet<>();
		final List<Client> clients = new CopyOnWriteArrayList<>();
		final long stepMillis;
		/** Counts the courses begun; a course goes on while it is the last one. */
		long course;

		Pc(String prefix, Properties cfg) throws IOException {
			ip = InetAddress.getByName(cfg.getProperty(prefix + "ip").trim());
			if (!ip.isLoopbackAddress())
				throw new IOException(prefix + "ip must be a loopback address: " + ip);
			tcpPort = Integer.parseInt(cfg.getProperty(prefix + "tcpport").trim());
			name = cfg.getProperty(prefix + "name", "IntelleCal").trim();
			stepMillis = Long.parseLong(cfg.getProperty(prefix + "steptime", "1000").trim());
			for (String k : cfg.stringPropertyNames())
				if (k.startsWith(prefix + "value."))
					values.put(k.substring(prefix.length() + 6), cfg.getProperty(k).trim());
			for (String k : cfg.getProperty(prefix + "locked", "").split(","))
				if (!k.isBlank())
					locked.add(k.trim());
		}
	}

	/** A client connected to a PC's command port, with what it watches. */
	static class Client {
		final PrintWriter out;
		final Set<String> params = ConcurrentHashMap.newKeySet(), triggers = ConcurrentHashMap.newKeySet();

		Client(Socket s) throws IOException {
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		synchronized void tell(String line) {
			out.print(line + "\n");
			out.flush();
		}
	}

	public static void start(Properties cfg) throws IOException {
		TreeSet<String> prefixes = new TreeSet<>();
		for (String k : cfg.stringPropertyNames())
			if (k.matches("intellecal\\.\\w+\\.ip"))
				prefixes.add(k.substring(0, k.length() - 2));
		int udpPort = Integer.parseInt(cfg.getProperty("cmdport.port", "30760").trim());
		DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(cfg.getProperty("cmdport.address", "127.0.0.1").trim()), udpPort));
		Map<Pc, DatagramSocket> senders = new ConcurrentHashMap<>();
		for (String prefix : prefixes) {
			Pc pc = new Pc(prefix, cfg);
			senders.put(pc, new DatagramSocket(new InetSocketAddress(pc.ip, 0)));
			ServerSocket server = new ServerSocket(pc.tcpPort, 5, pc.ip);
			daemon("IntelleCalServer " + pc.ip.getHostAddress() + ":" + pc.tcpPort, () -> {
				while (true) {
					try {
						Socket s = server.accept();
						daemon("IntelleCalServer client " + s.getRemoteSocketAddress(), () -> serve(pc, s));
					} catch (IOException e) {
						System.err.println("IntelleCalServer: " + e.getMessage());
					}
				}
			});
		}
		daemon("IntelleCalServer discovery", () -> {
			byte[] buf = new byte[64];
			while (true) {
				try {
					DatagramPacket query = new DatagramPacket(buf, buf.length);
					discovery.receive(query);
					if (!CmdPortBrowser.QUERY.equals(new String(buf, 0, query.getLength(), StandardCharsets.US_ASCII).trim()))
						continue;
					for (Map.Entry<Pc, DatagramSocket> e : senders.entrySet()) {
						Pc pc = e.getKey();
						byte[] a = ("name=" + pc.name + "\nudpport=" + udpPort + "\ntcpport=" + pc.tcpPort + "\nbusy=" + (pc.clients.isEmpty() ? 0 : 1) + "\n").getBytes(StandardCharsets.UTF_8);
						e.getValue().send(new DatagramPacket(a, a.length, query.getSocketAddress()));
					}
				} catch (IOException e) {
					System.err.println("IntelleCalServer: " + e);
				}
			}
		});
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Pc pc, Socket s) {
		Client c = null;
		try (s) {
			c = new Client(s);
			pc.clients.add(c);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;)
				if (!line.isBlank())
					command(pc, c, line.trim().split(" ", 3));
		} catch (IOException e) {
			// the client has gone
		} finally {
			pc.clients.remove(c);
		}
	}

	private static void command(Pc pc, Client c, String[] w) {
		String key = w.length > 1 ? w[1] : "";
		String value = w.length > 2 ? w[2] : "";
		switch (w[0]) {
			case "get":
				String v = pc.values.get(key);
				c.tell(v != null ? key + "=" + v : "!get " + key + ": unknown key");
				break;
			case "set":
				synchronized (pc) {
					if (pc.locked.contains(key)) {
						c.tell(key + "=" + pc.values.getOrDefault(key, "") + ";locked");
						break;
					}
					c.tell(key + "=" + value);
					change(pc, c, key, value);
				}
				if (key.equals("PnSipAddress"))
					walk(pc, CONNECT);
				else if (key.equals(STATE))
					walk(pc, value.equals("10") ? CALIBRATION : NONE);
				break;
			case "watchAddParam":
				c.params.add(key);
				break;
			case "watchAddTrigger":
				c.triggers.add(key);
				break;
			case "watchDelete":
				c.params.remove(key);
				c.triggers.remove(key);
				break;
			case "doTrigger":
				c.tell(key + "=" + value + ";accepted");
				trigger(pc, c, key, value);
				if (key.equals("PnTriggerAbort"))
					walk(pc, ABORT);
				break;
			default:
				c.tell("!" + w[0] + ": unknown command");
		}
	}

	/** Keeps the value and tells the clients that watch it, all but from (the one that set it). */
	private static void change(Pc pc, Client from, String key, String value) {
		pc.values.put(key, value);
		for (Client o : pc.clients)
			if (o != from && o.params.contains(key))
				o.tell(key + "=" + value);
	}

	private static void trigger(Pc pc, Client from, String key, String value) {
		for (Client o : pc.clients)
			if (o != from && o.triggers.contains(key))
				o.tell(key + "=" + value);
	}

	/** Ends the course under way and walks the given one, a step each steptime. */
	private static void walk(Pc pc, String[][] steps) {
		long course;
		synchronized (pc) {
			course = ++pc.course;
		}
		daemon("IntelleCalServer course " + pc.name, () -> {
			for (String[] step : steps) {
				try {
					Thread.sleep(pc.stepMillis);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (pc) {
					if (pc.course != course)
						return;
					System.out.println(pc.name + ": state " + step[0] + " " + step[1]);
					change(pc, null, MESSAGE, "\"" + step[1] + "\"");
					if (step[2] != null)
						change(pc, null, PROGRESS, step[2]);
					change(pc, null, STATE, step[0]);
					if (steps == CALIBRATION && step[0].equals("1"))
						trigger(pc, null, "PnTriggerLutFilesReady", "true");
				}
			}
		});
	}
}
