package standin;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.generics.utils.ApplicationSettings;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import wellerix.basics.SIMBrowser;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortHandler;

/**
 * The device stand-in (DeviceStandIn) of stubs/standin/devices.properties, started once for the
 * tests with its ports moved to free ones, the program's settings pointed at it and a Betty
 * browser, XPort browser and handler and SIM browser running on it; and the tests' helpers.
 */
public final class StandIn {
	/** Setting (section, key) and the stand-in's port key it is pointed at. */
	private static final String[][] SETTINGS = { { "[bettybrowser]", "queryport", "betty.port" }, { "[cola]", "port", "cola.port" },
			{ "[xportreset]", "port", "xportreset.port" }, { "[simbrowser]", "port", "sim.port" }, { "[cmdportbrowser]", "queryport", "cmdport.port" },
			{ "[intelleCal]", "lutfileport", "lutfiles.port" }, { "[udpdebug]", "port", "udpdebug.port" } };
	public static Properties cfg;
	public static BettyBrowser bb;
	public static XPortBrowser xp;
	public static XPortHandler handler;
	public static SIMBrowser sims;
	private static List<DeviceStandIn.Device> devices;

	public static synchronized void start() throws Exception {
		if (cfg != null)
			return;
		Properties p = DeviceStandIn.load("stubs/standin/devices.properties");
		// every port but the XPort query port, which XPortBrowser fixes, moves to a free one
		for (String key : p.stringPropertyNames())
			if (key.endsWith("port") && !key.equals("xport.port"))
				p.setProperty(key, String.valueOf(freePort()));
		p.setProperty("intellecal.1.steptime", "50");
		p.setProperty("udpdebug.period", "50");
		for (String[] s : SETTINGS)
			ApplicationSettings.setValue(s[0], s[1], p.getProperty(s[2]));
		ApplicationSettings.setValue("[bettybrowser]", "period", 300);
		ApplicationSettings.setValue("[simbrowser]", "period", 100);
		ApplicationSettings.setValue("[cmdportbrowser]", "period", 100);
		BettyDiscoveryServer.start(p);
		CoLaServer.start(p);
		try {
			XPortDiscoveryServer.start(p);
		} catch (BindException e) {
			// XPortBrowser's port is fixed: a running stand-in of the same file answers instead
		}
		SpcChainServer.start(p);
		IntelleCalServer.start(p);
		SimServer.start(p);
		LicenseServer.start(p);
		XPortResetServer.start(p);
		LutFileServer.start(p);
		UdpDebugServer.start(p);
		cfg = p;
		devices = DeviceStandIn.devices(p);
		bb = new BettyBrowser();
		bb.start();
		xp = new XPortBrowser();
		HashMap<String, NetInfo> nets = new HashMap<>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (ni.isLoopback())
				nets.put(ni.getName(), new NetInfo(ni, "Net: loopback", 0, true));
		xp.setInterfaceList(nets);
		handler = new XPortHandler();
		handler.setBettyBrowser(bb);
		handler.setXPortBrowser(xp);
		xp.start();
		sims = new SIMBrowser();
		sims.start();
		waitFor(() -> sip("127.0.0.4") != null && !xp.getAddressList(null).isEmpty() && pc() != null);
	}

	public static BettyDeviceDescriptor sip(String ip) {
		for (BettyDeviceDescriptor bc : bb.getAddressList(new int[] { 7 }))
			if (bc.getIPString().equals(ip))
				return bc;
		return null;
	}

	public static DeviceStandIn.Device device(String ip) {
		for (DeviceStandIn.Device d : devices)
			if (d.ip.getHostAddress().equals(ip))
				return d;
		return null;
	}

	/** The stand-in's IntelleCal PC as the CmdPortBrowser found it. */
	public static CmdPortDeviceDescriptor pc() {
		for (CmdPortDeviceDescriptor d : CmdPortBrowser.getInstance().getDeviceList())
			if (String.valueOf(d.tcpPort).equals(cfg.getProperty("intellecal.1.tcpport")))
				return d;
		return null;
	}

	/** Sends one line to the PC's command port as another client and returns its answer. */
	public static String command(String line) throws Exception {
		try (Socket s = new Socket("127.0.0.1", Integer.parseInt(cfg.getProperty("intellecal.1.tcpport")))) {
			new PrintWriter(s.getOutputStream(), true).println(line);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The components of the type in the tree of c (menus included), in depth-first order. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	public static <T> T find(Container c, Class<T> type, int index) {
		List<T> found = all(c, type);
		return found.size() > index ? found.get(index) : null;
	}

	/** The first button or menu item with the text in the tree of c. */
	public static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** Waits up to 10 s for the condition, which is tested on the event thread. */
	public static boolean waitFor(BooleanSupplier condition) throws Exception {
		boolean[] met = new boolean[1];
		for (int i = 0; i < 200 && !met[0]; i++) {
			if (i > 0)
				Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
		}
		return met[0];
	}
}
