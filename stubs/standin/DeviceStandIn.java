// Stand-in for the devices of a stereo rig (not available here): SIPs, SNU, 3WM, SPG, XPort and
// the servers that answer for them, on loopback addresses only. Written from the callers in this code.
package standin;

import com.j3d.comm.defs.GeoCorrectMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device stand-in program. It reads a properties file (default
 * stubs/standin/devices.properties, or the path given as argument) that describes the devices,
 * each under a prefix kind.n (kinds sip, snu, twm, spg, xport) with its own 127.x address
 * (kind.n.ip), and starts the servers that answer for them.
 */
public class DeviceStandIn {
	static final Map<String, Integer> TYPE_CODES = Map.of("sip", 7, "snu", 12, "twm", 13, "spg", 14);

	private static final Map<Properties, List<Device>> DEVICES = Collections.synchronizedMap(new IdentityHashMap<>());

	/** One device of the file: its prefix ("sip.1"), kind, address, keys and its CoLa parameters. */
	public static class Device {
		public final String prefix, kind;
		public final InetAddress ip;
		public final Map<String, String> keys = new LinkedHashMap<>();
		/**
		 * CoLa parameters by lower-case mnemonic, as last set: initially kind.n.param.MNE, and dnm,
		 * cnm and gcm (the mode's number) from extra.devicename, chassisname and geomode.
		 */
		public final Map<String, String> params = new ConcurrentHashMap<>();

		Device(String prefix, Properties cfg) throws IOException {
			this.prefix = prefix;
			this.kind = prefix.substring(0, prefix.indexOf('.'));
			for (String name : cfg.stringPropertyNames())
				if (name.startsWith(prefix + "."))
					keys.put(name.substring(prefix.length() + 1), cfg.getProperty(name).trim());
			ip = InetAddress.getByName(keys.get("ip"));
			if (!ip.isLoopbackAddress())
				throw new IOException(prefix + ".ip must be a loopback address: " + ip);
			keys.forEach((k, v) -> {
				if (k.startsWith("param."))
					params.put(k.substring(6).toLowerCase(), v);
			});
			if (keys.containsKey("extra.devicename"))
				params.putIfAbsent("dnm", keys.get("extra.devicename"));
			if (keys.containsKey("chassisname"))
				params.putIfAbsent("cnm", keys.get("chassisname"));
			if (keys.containsKey("geomode"))
				params.putIfAbsent("gcm", String.valueOf(GeoCorrectMode.valueOf(keys.get("geomode")).ordinal()));
		}
	}

	/**
	 * The devices the settings describe; the same list for the same settings. A device taken out of
	 * it no longer answers.
	 */
	public static List<Device> devices(Properties cfg) throws IOException {
		synchronized (DEVICES) {
			List<Device> list = DEVICES.get(cfg);
			if (list == null) {
				TreeSet<String> prefixes = new TreeSet<>();
				for (String name : cfg.stringPropertyNames())
					if (name.matches("(sip|snu|twm|spg|xport)\\.\\w+\\.ip"))
						prefixes.add(name.substring(0, name.length() - 3));
				list = new CopyOnWriteArrayList<>();
				for (String prefix : prefixes)
					list.add(new Device(prefix, cfg));
				DEVICES.put(cfg, list);
			}
			return list;
		}
	}

	public static Properties load(String path) throws IOException {
		Properties cfg = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			cfg.load(in);
		}
		return cfg;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		Properties cfg = load(args.length > 0 ? args[0] : "stubs/standin/devices.properties");
		BettyDiscoveryServer.start(cfg);
		CoLaServer.start(cfg);
		XPortDiscoveryServer.start(cfg);
		SpcChainServer.start(cfg);
		IntelleCalServer.start(cfg);
		SimServer.start(cfg);
		LicenseServer.start(cfg);
		XPortResetServer.start(cfg);
		LutFileServer.start(cfg);
		UdpDebugServer.start(cfg);
		System.out.println("Device stand-in answering for " + devices(cfg).size() + " devices");
		new CountDownLatch(1).await();
	}
}
