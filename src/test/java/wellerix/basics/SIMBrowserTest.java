/*
 * Checks that SIMBrowser lists the one SIM configured in StandIn.cfg with its id, type, states and
 * library version. It also checks that edits to that configuration reach the browser. A state
 * change updates the existing SIMComponent in place, and removing the id drops the SIM from the
 * list.
 */
package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.waitFor;

import java.util.Arrays;

import org.junit.Test;

import standin.StandIn;

public class SIMBrowserTest {

	@Test
	public void listsTheStandInsSimAndFollowsItsChanges() throws Exception {
		StandIn.start();
		SIMBrowser browser = StandIn.sims;
		// The browser fills its list in the background, so the test waits until it is enabled and
		// holds exactly one SIM.
		assertTrue(waitFor(() -> browser.isEnabled() && browser.getDeviceList().size() == 1));
		SIMComponent sim = browser.getDeviceList().get(0);
		assertEquals(1, sim.getDeviceID());
		assertEquals("3FLEX SIM1100", sim.getDeviceType());
		assertEquals(Arrays.asList("green", "green", "yellow"), sim.getStates());
		assertEquals(123, browser.getDLLVersion());

		StandIn.cfg.setProperty("sim.1.states", "black,green");
		assertTrue(waitFor(() -> sim.getStates().get(0).equals("black")));
		// assertSame proves the update changed the existing component rather than replacing it.
		assertSame(sim, browser.getDeviceList().get(0));
		StandIn.cfg.remove("sim.1.id");
		assertTrue(waitFor(() -> browser.getDeviceList().isEmpty()));
		// Puts the id and the original states back so later tests see the same single SIM.
		StandIn.cfg.setProperty("sim.1.id", "1");
		StandIn.cfg.setProperty("sim.1.states", "green,green,yellow");
	}
}
