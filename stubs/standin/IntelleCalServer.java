// Stand-in for the IntelleCal PCs and their command port (not available here), on loopback
// addresses only. Written from the callers of the cmdPort library in this code.
package standin;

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
 * that can not be set). Discovery: the query "CMDPORT?" on UDP cmdport.address:cmdport.port
 * (default 127.0.0.1:30760) gets one answer per PC from its own address (name, udpport, tcpport,
 * busy = 1 while a client is connected). Command port (TCP ip:tcpport), one line each:
 * "get K" answers "K=value"; "set K V" answers "K=V;accepted" (or "K=current;locked") and tells
 * the other clients that watch K "K=V;changed"; "watchAddParam K" / "watchAddTrigger K" /
 * "watchDelete K" (un)watch; "doTrigger K V" answers "K=V;accepted" and tells the other clients
 * that watch the trigger "K=V". An unknown key or command answers "!" and the error.
 */
public class IntelleCalServer {

	/** One IntelleCal PC: its values and its clients. */
	static class Pc {
		final InetAddress ip;
		final int tcpPort;
		final String name;
		final Map<String, String> values = new ConcurrentHashMap<>();
		final Set<String> locked = new HashSet<>();
		final List<Client> clients = new CopyOnWriteArrayList<>();

		Pc(String prefix, Properties cfg) throws IOException {
			ip = InetAddress.getByName(cfg.getProperty(prefix + "ip").trim());
			if (!ip.isLoopbackAddress())
				throw new IOException(prefix + "ip must be a loopback address: " + ip);
			tcpPort = Integer.parseInt(cfg.getProperty(prefix + "tcpport").trim());
			name = cfg.getProperty(prefix + "name", "IntelleCal").trim();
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
					if (!"CMDPORT?".equals(new String(buf, 0, query.getLength(), StandardCharsets.US_ASCII).trim()))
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
					pc.values.put(key, value);
				}
				c.tell(key + "=" + value + ";accepted");
				for (Client o : pc.clients)
					if (o != c && o.params.contains(key))
						o.tell(key + "=" + value + ";changed");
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
				for (Client o : pc.clients)
					if (o != c && o.triggers.contains(key))
						o.tell(key + "=" + value);
				break;
			default:
				c.tell("!" + w[0] + ": unknown command");
		}
	}
}
