// Stand-in for the reset port of the XPort reset modules (not available here): written from
// SIPResetConnectionSocket and NetworkSettingsXPortPanel.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Listens on each XPort's address at port xportreset.port (default 10001). Per line: "RESET n"
 * answers "OK n" for blades 1 to 8 except those in xport.n.failblades ("FAIL n message");
 * "NET?" answers "NET ip mask gateway dhcp" (xport.n.netip, netmask, netgate, netdhcp, 0 or 1);
 * "NET ip mask gateway dhcp" keeps the values and answers "OK NET".
 */
public class XPortResetServer {

	public static void start(Properties cfg) throws IOException {
		int port = Integer.parseInt(cfg.getProperty("xportreset.port", "10001"));
		for (DeviceStandIn.Device d : DeviceStandIn.devices(cfg)) {
			if (!d.kind.equals("xport"))
				continue;
			ServerSocket server = new ServerSocket();
			server.bind(new InetSocketAddress(d.ip, port));
			Thread t = new Thread(() -> {
				while (true) {
					try {
						Socket s = server.accept();
						Thread c = new Thread(() -> serve(d, s), "XPort reset client");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}, "XPort reset " + d.ip.getHostAddress());
			t.setDaemon(true);
			t.start();
		}
	}

	private static void serve(DeviceStandIn.Device d, Socket s) {
		List<String> fail = Arrays.asList(d.keys.getOrDefault("failblades", "").split(";"));
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				String[] w = line.split(" ");
				String answer;
				if (w[0].equals("RESET") && w.length == 2) {
					int blade = Integer.parseInt(w[1]);
					answer = blade >= 1 && blade <= 8 && !fail.contains(w[1]) ? "OK " + blade : "FAIL " + blade + " blade does not answer";
				} else if (line.equals("NET?")) {
					answer = "NET " + d.keys.getOrDefault("netip", d.ip.getHostAddress()) + " " + d.keys.getOrDefault("netmask", "255.0.0.0")
							+ " " + d.keys.getOrDefault("netgate", "0.0.0.0") + " " + d.keys.getOrDefault("netdhcp", "0");
				} else if (w[0].equals("NET") && w.length == 5) {
					d.keys.put("netip", w[1]);
					d.keys.put("netmask", w[2]);
					d.keys.put("netgate", w[3]);
					d.keys.put("netdhcp", w[4]);
					answer = "OK NET";
				} else {
					answer = "ERR " + line;
				}
				out.write((answer + "\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			// client gone
		}
	}
}
