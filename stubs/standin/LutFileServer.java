// Stand-in for the binary file port of an IntelleCal PC (not available here), on a loopback address
// only. Written from its caller tsx.intelleCal.gui.helpers.BinaryClientLoader.
package standin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Serves the LUT files an IntelleCal PC has ready. Keys: lutfiles.ip (loopback, default 127.0.0.1),
 * lutfiles.port (default 30800), lutfiles.dir (a folder whose .tlut, .mzlut, .milut, .mflut and
 * .flut files are served; without it a small tracking and zoom LUT). A client sends the file type
 * ("LutB" or "LutB_Old") and a line feed and gets the number of files (int), then per file its
 * extension (UTF), its length (int) and its UTF-8 bytes.
 */
public class LutFileServer {

	public static void start(Properties cfg) throws IOException {
		InetAddress ip = InetAddress.getByName(cfg.getProperty("lutfiles.ip", "127.0.0.1").trim());
		if (!ip.isLoopbackAddress())
			throw new IOException("lutfiles.ip must be a loopback address: " + ip);
		int port = Integer.parseInt(cfg.getProperty("lutfiles.port", "30800").trim());
		String dir = cfg.getProperty("lutfiles.dir");
		ServerSocket server = new ServerSocket(port, 5, ip);
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					serve(s, dir);
				} catch (IOException e) {
					System.err.println("LutFileServer: " + e.getMessage());
				}
			}
		}, "LutFileServer " + ip.getHostAddress() + ":" + port);
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s, String dir) throws IOException {
		String type = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		if (!"LutB".equals(type) && !"LutB_Old".equals(type))
			return;
		Map<String, String> files = dir == null ? builtIn() : fromDir(new File(dir));
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeInt(files.size());
		for (Map.Entry<String, String> f : files.entrySet()) {
			byte[] data = f.getValue().getBytes(StandardCharsets.UTF_8);
			out.writeUTF(f.getKey().substring(f.getKey().lastIndexOf('.')));
			out.writeInt(data.length);
			out.write(data);
		}
		out.flush();
	}

	private static Map<String, String> fromDir(File dir) throws IOException {
		Map<String, String> files = new LinkedHashMap<>();
		File[] list = dir.listFiles((d, name) -> name.matches("(?i).*\\.(tlut|mzlut|milut|mflut|flut)"));
		if (list == null)
			throw new IOException("No folder " + dir);
		Arrays.sort(list);
		for (File f : list)
			files.put(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		return files;
	}

	private static Map<String, String> builtIn() {
		Map<String, String> files = new LinkedHashMap<>();
		files.put("tracking.tlut", "# tracking offsets of the zoom motors over the zoom control\nzoom AL AR\n0 0 0\n32768 120 -80\n65535 250 -160\n");
		files.put("zoom.mzlut", "# zoom lens curves, forward and backward\nLF 0 0\nLF 65535 65000\nLB 0 400\nLB 65535 65400\n"
				+ "RF 0 0\nRF 65535 64800\nRB 0 350\nRB 65535 65300\n");
		return files;
	}
}
