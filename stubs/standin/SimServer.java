// Stand-in for the USB driver of the SIMs (not available here): written from the callers in this code.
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
import java.util.TreeSet;

/**
 * Answers the SIMBrowser on sim.address:sim.port (default 127.0.0.1:30740): "VERSION" with
 * sim.dll (default 123), "LIST" with one line "id;name;type;mcu;fpga;states" per SIM sim.n
 * (keys id, name, type, mcu, fpga, states) and then "END".
 */
public class SimServer {

	public static void start(Properties cfg) throws IOException {
		InetAddress address = InetAddress.getByName(cfg.getProperty("sim.address", "127.0.0.1"));
		if (!address.isLoopbackAddress())
			throw new IOException("sim.address must be a loopback address: " + address);
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(address, Integer.parseInt(cfg.getProperty("sim.port", "30740"))));
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					serve(cfg, s);
				} catch (IOException e) {
					System.err.println("SimServer: " + e);
				}
			}
		}, "stand-in SIM driver");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Properties cfg, Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		TreeSet<String> sims = new TreeSet<>();
		for (String name : cfg.stringPropertyNames())
			if (name.matches("sim\\.\\w+\\.id"))
				sims.add(name.substring(0, name.length() - 3));
		for (String line; (line = in.readLine()) != null;) {
			if (line.equals("VERSION")) {
				out.println(cfg.getProperty("sim.dll", "123"));
			} else if (line.equals("LIST")) {
				for (String p : sims)
					out.println(String.join(";", cfg.getProperty(p + ".id"), cfg.getProperty(p + ".name", ""), cfg.getProperty(p + ".type", ""),
							cfg.getProperty(p + ".mcu", ""), cfg.getProperty(p + ".fpga", ""), cfg.getProperty(p + ".states", "")));
				out.println("END");
			}
		}
	}
}
