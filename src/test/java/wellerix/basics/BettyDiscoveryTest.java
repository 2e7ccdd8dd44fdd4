package wellerix.basics;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import standin.StandIn;

/** Discovery of the stand-in's devices by the BettyBrowser, as the XPort handler uses it. */
public class BettyDiscoveryTest {

	@Test
	public void listsTheDevicesWithTheirExtras() throws Exception {
		StandIn.start();
		assertEquals(Arrays.asList("1"), StandIn.handler.getAvailableChassisForXPort());
		assertEquals(Arrays.asList(1, 2), StandIn.handler.getAvailableBladesForChassis("1"));
	}
}
