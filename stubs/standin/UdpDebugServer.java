// Stand-in for the SIPs' UDP debug messages (not available here): written from the callers in this code.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * When udpdebug.port is set, every SIP sends from its own address, every udpdebug.period ms, a
 * debug message of 23 ';'-separated values to 127.0.0.1 at that port: value i of message n is
 * 40 sin((n + 5 i) / 10).
 */
public class UdpDebugServer {

	public static void start(Properties cfg) throws IOException {
		if (cfg.getProperty("udpdebug.port") == null)
			return;
		InetSocketAddress target = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(cfg.getProperty("udpdebug.port")));
		long period = Long.parseLong(cfg.getProperty("udpdebug.period", "200"));
		List<DatagramSocket> senders = new ArrayList<>();
		for (DeviceStandIn.Device d : DeviceStandIn.devices(cfg))
			if (d.kind.equals("sip"))
				senders.add(new DatagramSocket(new InetSocketAddress(d.ip, 0)));
		Thread t = new Thread(() -> {
			for (int n = 0; ; n++) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 23; i++)
					sb.append(i == 0 ? "" : ";").append(String.format(java.util.Locale.ROOT, "%.2f", 40 * Math.sin((n + 5 * i) / 10.0)));
				byte[] msg = sb.toString().getBytes(StandardCharsets.US_ASCII);
				try {
					for (DatagramSocket s : senders)
						s.send(new DatagramPacket(msg, msg.length, target));
					Thread.sleep(period);
				} catch (IOException | InterruptedException e) {
					return;
				}
			}
		}, "stand-in udp debug");
		t.setDaemon(true);
		t.start();
	}
}
