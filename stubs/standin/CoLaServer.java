// Stand-in for the SIPs' CoLa command port (not available here): written from the callers in this code.
package standin;

import com.j3d.comm.cola.CoLaConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

/**
 * Listens on each SIP's address, port cola.port (default 2111), for CoLa orders: "[%MNE value]"
 * keeps the value and answers "{OK %MNE value}", "[?MNE]" answers "{OK ?MNE value}" with the kept
 * value, or "{ERR ?MNE}" when none is kept. A changed network setting sets rbt to 1. The chassis
 * values (cnm csn cbr cbx) belong to the backplane: a set reaches every SIP with the same chassisid.
 */
public class CoLaServer {

	/** Network settings that take effect at the next reboot: a change raises rbt (reboot required). */
	private static final java.util.Set<String> REBOOT_MNEMOS = java.util.Set.of("udc", "dip", "snm", "gip");
	private static final java.util.Set<String> CHASSIS_MNEMOS = java.util.Set.of("cnm", "csn", "cbr", "cbx");

	public static void start(Properties cfg) throws IOException {
		int port = Integer.parseInt(cfg.getProperty("cola.port", String.valueOf(CoLaConnection.DEFAULT_PORT)));
		List<DeviceStandIn.Device> devices = DeviceStandIn.devices(cfg);
		for (DeviceStandIn.Device d : devices) {
			if (!d.kind.equals("sip"))
				continue;
			ServerSocket server = new ServerSocket();
			server.bind(new InetSocketAddress(d.ip, port));
			daemon(() -> {
				while (true) {
					try {
						Socket s = server.accept();
						daemon(() -> serve(d, devices, s), "stand-in CoLa " + d.prefix);
					} catch (IOException e) {
						System.err.println("CoLaServer " + d.prefix + ": " + e);
						return;
					}
				}
			}, "stand-in CoLa server " + d.prefix);
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void serve(DeviceStandIn.Device d, List<DeviceStandIn.Device> devices, Socket s) {
		try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
			StringBuilder order = null;
			for (int c = in.read(); c >= 0; c = in.read()) {
				if (c == '[')
					order = new StringBuilder();
				else if (c == ']' && order != null) {
					out.write(answer(d, devices, order.toString()).getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					order = null;
				} else if (order != null)
					order.append((char) c);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	static String answer(DeviceStandIn.Device d, List<DeviceStandIn.Device> devices, String order) {
		String op = order.isEmpty() ? "" : order.substring(0, 1);
		String rest = order.isEmpty() ? "" : order.substring(1);
		String mnemo = rest.replaceAll("^([A-Za-z]*).*$", "$1");
		String value = rest.substring(mnemo.length()).trim();
		if (op.equals("%") && !mnemo.isEmpty()) {
			String before = d.params.put(mnemo.toLowerCase(), value);
			if (REBOOT_MNEMOS.contains(mnemo.toLowerCase()) && !value.equals(before))
				d.params.put("rbt", "1");
			if (CHASSIS_MNEMOS.contains(mnemo.toLowerCase()) && d.keys.containsKey("chassisid"))
				for (DeviceStandIn.Device other : devices)
					if (other.kind.equals("sip") && d.keys.get("chassisid").equals(other.keys.get("chassisid")))
						other.params.put(mnemo.toLowerCase(), value);
			return "{OK %" + mnemo + " " + value + "}";
		}
		String kept = d.params.get(mnemo.toLowerCase());
		if (op.equals("?") && kept != null)
			return "{OK ?" + mnemo + " " + kept + "}";
		return "{ERR " + op + mnemo + "}";
	}
}
