package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.generics.utils.ApplicationSettings;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.BettyDiscoveryServer;
import standin.DeviceStandIn;
import standin.SpcChainServer;

/** Discovery of the stand-in's devices by the BettyBrowser, as the XPort handler uses it. */
public class BettyDiscoveryTest {
	private static final int[] ALL = { 7, 12, 13, 14 };
	private BettyBrowser browser;
	private int chainPort;
	private Properties cfg;
	private final Map<String, String> otherSettings = new HashMap<>(ApplicationSettings.getSection("[bettybrowser]"));

	@Before
	public void startStandIn() throws Exception {
		cfg = new Properties();
		int port = freeUdpPort();
		cfg.setProperty("betty.port", String.valueOf(port));
		for (int n = 1; n <= 2; n++) {
			cfg.setProperty("sip." + n + ".ip", "127.0.5." + (n + 1));
			cfg.setProperty("sip." + n + ".number", String.valueOf(n));
			cfg.setProperty("sip." + n + ".chassisid", "3");
			cfg.setProperty("sip." + n + ".extra.deviceinfo", "3FLEX SIP2900_Blade");
		}
		cfg.setProperty("sip.1.geomode", "Analysis");
		cfg.setProperty("sip.1.sditarget", "127.0.5.3");
		chainPort = freeTcpPort();
		cfg.setProperty("sip.1.chainport", String.valueOf(chainPort));
		cfg.setProperty("spcchain.1.1", "4;1;SPC-7000;1=2.3.1");
		cfg.setProperty("sip.1.param.cbx", "0x00204A123456");
		cfg.setProperty("snu.1.ip", "127.0.5.20");
		cfg.setProperty("snu.1.extra.devicename", "Network unit");
		BettyDiscoveryServer.start(cfg);
		SpcChainServer.start(cfg);
		ApplicationSettings.setValue("[bettybrowser]", "queryport", port);
		ApplicationSettings.setValue("[bettybrowser]", "period", 100);
		browser = new BettyBrowser();
		browser.start();
		waitFor(() -> browser.getAddressList(ALL).size() == 3);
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

		List<BettyDeviceDescriptor> snus = browser.getAddressList(new int[] { 12 });
		assertTrue(snus.get(0) instanceof SnuDeviceDescriptor);
		assertEquals("Network unit", snus.get(0).getBettyExtra("devicename"));
		assertEquals("127.0.0.1", snus.get(0).getInterfaceAdr());

		TeeBeeTwoDeviceDescriptor blade1 = (TeeBeeTwoDeviceDescriptor) browser.getBettyInChassis(new int[] { 7 }, 1, "3");
		assertEquals("127.0.5.2", blade1.getIPString());
		assertEquals(GeoCorrectMode.Analysis, blade1.getGeoMode());
		assertEquals("127.0.5.3", blade1.getSdiTargetDescriptor().getIPString());
		assertEquals("00:20:4A:12:34:56", blade1.getChassisXportMac());
		assertEquals(chainPort, blade1.getControlChainPort(0));
		assertEquals(0, blade1.getControlChainPort(1));
		assertNull(browser.getBettyInChassis(new int[] { 7 }, 9, "3"));
	}

	@Test
	public void identifiesTheDaisyDevicesOnTheControlChain() {
		BettyDeviceDescriptor blade1 = browser.getBettyInChassis(new int[] { 7 }, 1, "3");
		blade1.identifyDaisyDevices();
		LinkedList<DaisyDeviceChain> chains = new LinkedList<>();
		blade1.getDaisyDevices(chains);
		assertEquals(1, chains.size());
		assertEquals(1, chains.get(0).size());
		assertEquals(4, chains.get(0).get(0).getBettyDevice().getDeviceKind());
		assertFalse(chains.get(0).containsOnlyGhosts());
		assertNull(blade1.getDaisyChain(1));
	}

	@Test
	public void aDeviceThatStopsAnsweringIsDropped() throws Exception {
		DeviceStandIn.devices(cfg).removeIf(d -> d.kind.equals("snu"));
		waitFor(() -> browser.getAddressList(ALL).size() == 2);
		assertTrue(browser.getAddressList(new int[] { 12 }).isEmpty());
		assertEquals(2, browser.getAddressList(new int[] { 7 }).size());
	}

	@Test
	public void sortsByTheChosenKey() {
		browser.setDeviceListSortParameter(2);
		List<BettyDeviceDescriptor> list = browser.getAddressList(ALL);
		assertEquals("127.0.5.20", list.get(2).getIPString());
		browser.setDeviceListSortParameter(1);
		assertEquals("127.0.5.20", browser.getAddressList(ALL).get(0).getIPString());
	}

	static int freeUdpPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	static int freeTcpPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}
}
