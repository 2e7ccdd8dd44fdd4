// Stand-in for the devices' discovery answers (not available here): written from the callers in this code.
package standin;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.defs.GeoCorrectMode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Answers the BettyBrowser query "BETTY?" on betty.address:betty.port (default 127.0.0.1:30720)
 * with one datagram per SIP, SNU, 3WM and SPG, sent from the device's own address, in lines
 * "key=value" (see answer).
 */
public class BettyDiscoveryServer {

	public static void start(Properties cfg) throws IOException {
		InetAddress address = InetAddress.getByName(cfg.getProperty("betty.address", "127.0.0.1"));
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, Integer.parseInt(cfg.getProperty("betty.port", String.valueOf(BettyBrowser.DEFAULT_PORT)))));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[64];
			while (true) {
				try {
					DatagramPacket query = new DatagramPacket(buf, buf.length);
					socket.receive(query);
					if (!BettyBrowser.QUERY.equals(new String(buf, 0, query.getLength(), StandardCharsets.US_ASCII).trim()))
						continue;
					for (DeviceStandIn.Device d : DeviceStandIn.devices(cfg))
						if (DeviceStandIn.TYPE_CODES.containsKey(d.kind))
							try (DatagramSocket sender = new DatagramSocket(new InetSocketAddress(d.ip, 0))) {
								byte[] a = answer(d).getBytes(StandardCharsets.UTF_8);
								sender.send(new DatagramPacket(a, a.length, query.getSocketAddress()));
							}
				} catch (IOException e) {
					System.err.println("BettyDiscoveryServer: " + e);
				}
			}
		}, "stand-in discovery");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * type, the device's keys (number, model, modelstring, chassisid, sdisource, sditarget,
	 * extra.*) and from its CoLa parameters the device name (dnm), chassis name (cnm), the chassis
	 * XPort MAC (cbx) and the geometry mode (gcm); chainport becomes chainports.
	 */
	static String answer(DeviceStandIn.Device d) {
		StringBuilder sb = new StringBuilder("type=" + DeviceStandIn.TYPE_CODES.get(d.kind) + "\n");
		d.keys.forEach((k, v) -> {
			if (!k.matches("ip|param\\..*|chassisname|extra\\.devicename|geomode"))
				sb.append(k.equals("chainport") ? "chainports" : k).append('=').append(v).append('\n');
		});
		for (String[] p : new String[][] { { "dnm", "extra.devicename" }, { "cnm", "chassisname" }, { "cbx", "chassisxportmac" } }) {
			String v = d.params.get(p[0]);
			if (v != null)
				sb.append(p[1]).append('=').append(v.replaceAll("^\"|\"$", "")).append('\n');
		}
		String gcm = d.params.get("gcm");
		if (gcm != null && gcm.matches("\\d") && Integer.parseInt(gcm) < GeoCorrectMode.values().length)
			sb.append("geomode=").append(GeoCorrectMode.values()[Integer.parseInt(gcm)]).append('\n');
		return sb.toString();
	}
}
