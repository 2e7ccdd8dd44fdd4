package zennotra.tb2basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.generics.utils.ApplicationSettings;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import standin.BettyDiscoveryServer;
import standin.CoLaServer;

/** CoLa orders of a StateUpdate to a stand-in SIP, and what the discovery then shows. */
public class CoLaRoundTripTest {

	private final Map<String, Map<String, String>> otherSettings = Map.of(
			"[cola]", new HashMap<>(ApplicationSettings.getSection("[cola]")),
			"[bettybrowser]", new HashMap<>(ApplicationSettings.getSection("[bettybrowser]")));

	@Test
	public void valuesSetAreReturnedByTheQueryAndShowInTheDiscovery() throws Exception {
		Properties cfg = new Properties();
		cfg.setProperty("sip.1.ip", "127.0.6.2");
		cfg.setProperty("sip.1.extra.devicename", "Old");
		cfg.setProperty("sip.1.param.cbr", "1");
		int colaPort, udpPort;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				DatagramSocket d = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			colaPort = s.getLocalPort();
			udpPort = d.getLocalPort();
		}
		cfg.setProperty("cola.port", String.valueOf(colaPort));
		cfg.setProperty("betty.port", String.valueOf(udpPort));
		CoLaServer.start(cfg);
		BettyDiscoveryServer.start(cfg);
		ApplicationSettings.setValue("[cola]", "port", colaPort);
		ApplicationSettings.setValue("[bettybrowser]", "queryport", udpPort);
		ApplicationSettings.setValue("[bettybrowser]", "period", 100);
		BettyBrowser browser = new BettyBrowser();
		browser.start();
		waitFor(() -> browser.getAddressList(new int[] { 7 }).size() == 1);
		BettyDeviceDescriptor sip = browser.getAddressList(new int[] { 7 }).get(0);

		StateUpdate su = new StateUpdate("127.0.6.2");
		su.addParameter("cbr", 0);
		su.addParameter("dnm", 2);
		su.addParameter("csn", 2);
		su.addToUpdate("cbr");
		su.addToUpdate("dnm");
		su.addToUpdate("csn");
		su.setParam("gcm", GeoCorrectMode.AutoCorrect.ordinal());
		su.setParam("cbr", 0);
		su.setParam("dnm", "\"New name\"");
		su.startStateUpdate();
		try {
			waitFor(() -> "New name".equals(su.getStringParam("dnm")));
			assertTrue(su.isConnected());
			assertEquals("New name", su.getStringParam("dnm"));
			assertEquals(0, su.getIntParam("cbr"));
			assertNull(su.getParam("csn"));

			waitFor(sip::getBettyExtrasHaveChanged);
			assertTrue(sip.getBettyExtrasHaveChanged());
			assertEquals("New name", sip.getBettyExtra("devicename"));
			assertEquals(GeoCorrectMode.AutoCorrect, ((TeeBeeTwoDeviceDescriptor) sip).getGeoMode());
		} finally {
			su.quit();
			browser.stop();
			for (String section : otherSettings.keySet()) {
				ApplicationSettings.getSection(section).clear();
				ApplicationSettings.getSection(section).putAll(otherSettings.get(section));
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}
}
