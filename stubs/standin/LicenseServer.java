// Stand-in for the licence server (not available here): written from the callers in this code.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Listens on license.address:license.port (default 127.0.0.1:1111) and refuses every request:
 * each line "LICENSE user sipIP" is answered "DENIED no license available for sipIP".
 */
public class LicenseServer {

	public static void start(Properties cfg) throws IOException {
		InetAddress address = InetAddress.getByName(cfg.getProperty("license.address", "127.0.0.1"));
		if (!address.isLoopbackAddress())
			throw new IOException("license.address must be a loopback address: " + address);
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(address, Integer.parseInt(cfg.getProperty("license.port", "1111"))));
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					for (String line; (line = in.readLine()) != null;) {
						String[] request = line.trim().split("\\s+");
						out.println("DENIED no license available for " + request[request.length - 1]);
					}
				} catch (IOException e) {
					System.err.println("LicenseServer: " + e);
				}
			}
		}, "stand-in license server");
		t.setDaemon(true);
		t.start();
	}
}
