package wellerix.basics;

import static org.junit.Assert.assertEquals;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.ApplicationSettings;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.BettyDiscoveryServer;

/** Discovery of the stand-in's devices by the BettyBrowser, as the XPort handler uses it. */
public class BettyDiscoveryTest {
	private BettyBrowser browser;
	private final Map<String, String> otherSettings = new HashMap<>(ApplicationSettings.getSection("[bettybrowser]"));

	@Before
	public void startStandIn() throws Exception {
		Properties cfg = new Properties();
		int port = freeUdpPort();
		cfg.setProperty("betty.port", String.valueOf(port));
		for (int n = 1; n <= 2; n++) {
			cfg.setProperty("sip." + n + ".ip", "127.0.5." + (n + 1));
			cfg.setProperty("sip." + n + ".number", String.valueOf(n));
			cfg.setProperty("sip." + n + ".chassisid", "3");
			cfg.setProperty("sip." + n + ".extra.deviceinfo", "3FLEX SIP2900_Blade");
		}
		BettyDiscoveryServer.start(cfg);
		ApplicationSettings.setValue("[bettybrowser]", "queryport", port);
		ApplicationSettings.setValue("[bettybrowser]", "period", 100);
		browser = new BettyBrowser();
		browser.start();
		waitFor(() -> browser.getAddressList(new int[] { 7 }).size() == 2);
	}

	@After
	public void stop() {
		browser.stop();
		ApplicationSettings.getSection("[bettybrowser]").clear();
		ApplicationSettings.getSection("[bettybrowser]").putAll(otherSettings);
	}

	@Test
	public void listsTheDevicesWithTheirExtras() {
		XPortHandler handler = new XPortHandler();
		handler.setBettyBrowser(browser);
		assertEquals(Arrays.asList("3"), handler.getAvailableChassisForXPort());
		assertEquals(Arrays.asList(1, 2), handler.getAvailableBladesForChassis("3"));
	}

	static int freeUdpPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}
}
