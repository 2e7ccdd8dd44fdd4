// Stand-in for the XPort reset modules' discovery answer (not available here): written from XPortBrowser.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Answers the XPort query (4 bytes 00 00 00 F6) on xport.address:xport.port (default
 * 127.0.255.255:30718, where XPortBrowser's query for the loopback interface goes) with a 30-byte
 * reply per XPort (00 00 00 F7, the MAC kind.n.mac at bytes 24..29), sent from the XPort's own address.
 */
public class XPortDiscoveryServer {

	public static void start(Properties cfg) throws IOException {
		InetAddress address = InetAddress.getByName(cfg.getProperty("xport.address", "127.0.255.255"));
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, Integer.parseInt(cfg.getProperty("xport.port", "30718"))));
		Map<byte[], DatagramSocket> replies = new LinkedHashMap<>();
		for (DeviceStandIn.Device d : DeviceStandIn.devices(cfg)) {
			if (!d.kind.equals("xport"))
				continue;
			byte[] reply = new byte[30];
			reply[3] = (byte) 0xf7;
			String[] mac = d.keys.get("mac").split(":");
			for (int i = 0; i < 6; i++)
				reply[24 + i] = (byte) Integer.parseInt(mac[i], 16);
			replies.put(reply, new DatagramSocket(new InetSocketAddress(d.ip, 0)));
		}
		Thread t = new Thread(() -> {
			byte[] buf = new byte[64];
			while (true) {
				try {
					DatagramPacket query = new DatagramPacket(buf, buf.length);
					socket.receive(query);
					if (query.getLength() != 4 || buf[3] != (byte) 0xf6)
						continue;
					for (Map.Entry<byte[], DatagramSocket> e : replies.entrySet())
						e.getValue().send(new DatagramPacket(e.getKey(), e.getKey().length, query.getSocketAddress()));
				} catch (IOException e) {
					System.err.println("XPortDiscoveryServer: " + e);
				}
			}
		}, "stand-in XPort discovery");
		t.setDaemon(true);
		t.start();
	}
}
