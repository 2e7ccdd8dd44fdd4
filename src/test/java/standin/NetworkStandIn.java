package standin;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.ApplicationSettings;

import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Properties;

import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortHandler;

/**
 * The device stand-in of stubs/standin/devices.properties, started once for the tests of the
 * network and chassis windows on free ports, with a running Betty browser, XPort browser and
 * XPort handler pointed at it.
 */
public final class NetworkStandIn {
	public static Properties cfg;
	public static BettyBrowser bb;
	public static XPortBrowser xp;
	public static XPortHandler handler;

	public static synchronized void start() throws Exception {
		if (cfg != null)
			return;
		Properties p = DeviceStandIn.load("stubs/standin/devices.properties");
		for (String key : new String[] { "betty.port", "cola.port", "xportreset.port" }) {
			try (ServerSocket s = new ServerSocket(0)) {
				p.setProperty(key, String.valueOf(s.getLocalPort()));
			}
		}
		ApplicationSettings.setValue("[bettybrowser]", "queryport", p.getProperty("betty.port"));
		ApplicationSettings.setValue("[bettybrowser]", "period", "300");
		ApplicationSettings.setValue("[cola]", "port", p.getProperty("cola.port"));
		ApplicationSettings.setValue("[xportreset]", "port", p.getProperty("xportreset.port"));
		BettyDiscoveryServer.start(p);
		CoLaServer.start(p);
		try {
			XPortDiscoveryServer.start(p);
		} catch (java.net.BindException e) {
			// XPortBrowser's port is fixed: a running stand-in of the same file answers instead
		}
		XPortResetServer.start(p);
		bb = new BettyBrowser();
		bb.start();
		xp = new XPortBrowser();
		NetworkInterface lo = null;
		for (NetworkInterface ni : java.util.Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (ni.isLoopback())
				lo = ni;
		HashMap<String, NetInfo> nets = new HashMap<>();
		nets.put(lo.getName(), new NetInfo(lo, "Net: loopback", 0, true));
		xp.setInterfaceList(nets);
		handler = new XPortHandler();
		handler.setBettyBrowser(bb);
		handler.setXPortBrowser(xp);
		xp.start();
		cfg = p;
		for (int i = 0; i < 100 && (sip("127.0.0.4") == null || xp.getAddressList(null).isEmpty()); i++)
			Thread.sleep(100);
	}

	public static BettyDeviceDescriptor sip(String ip) {
		for (BettyDeviceDescriptor bc : bb.getAddressList(new int[] { 7 }))
			if (bc.getIPString().equals(ip))
				return bc;
		return null;
	}

	public static DeviceStandIn.Device device(String ip) throws Exception {
		for (DeviceStandIn.Device d : DeviceStandIn.devices(cfg))
			if (d.ip.getHostAddress().equals(ip))
				return d;
		return null;
	}

	/** The index-th component of the type in the tree of c, in depth-first order. */
	public static <T> T find(java.awt.Container c, Class<T> type, int index) {
		java.util.List<T> found = new java.util.ArrayList<>();
		collect(c, type, found);
		return found.size() > index ? found.get(index) : null;
	}

	private static <T> void collect(java.awt.Container c, Class<T> type, java.util.List<T> found) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof java.awt.Container)
				collect((java.awt.Container) child, type, found);
		}
	}

	/** Waits up to 10 s for the condition. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
