package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.j3d.generics.utils.ApplicationSettings;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import standin.NetworkStandIn;
import standin.SimServer;

public class SIMBrowserTest {

	@Test
	public void listsTheStandInsSimAndFollowsItsChanges() throws Exception {
		Properties cfg = new Properties();
		try (ServerSocket s = new ServerSocket(0)) {
			cfg.setProperty("sim.port", String.valueOf(s.getLocalPort()));
		}
		cfg.setProperty("sim.1.id", "7");
		cfg.setProperty("sim.1.type", "3FLEX SIM1100");
		cfg.setProperty("sim.1.states", "green,red");
		SimServer.start(cfg);
		ApplicationSettings.setValue("[simbrowser]", "port", cfg.getProperty("sim.port"));
		ApplicationSettings.setValue("[simbrowser]", "period", "100");
		SIMBrowser browser = new SIMBrowser();
		browser.start();
		assertTrue(NetworkStandIn.waitFor(() -> browser.isEnabled() && browser.getDeviceList().size() == 1));
		SIMComponent sim = browser.getDeviceList().get(0);
		assertEquals(7, sim.getDeviceID());
		assertEquals("3FLEX SIM1100", sim.getDeviceType());
		assertEquals(Arrays.asList("green", "red"), sim.getStates());
		assertEquals(123, browser.getDLLVersion());

		cfg.setProperty("sim.1.states", "black,green");
		assertTrue(NetworkStandIn.waitFor(() -> sim.getStates().get(0).equals("black")));
		assertSame(sim, browser.getDeviceList().get(0));
		cfg.remove("sim.1.id");
		assertTrue(NetworkStandIn.waitFor(() -> browser.getDeviceList().isEmpty()));
	}
}
