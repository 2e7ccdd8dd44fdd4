/*
 * Checks that a StateUpdate polls the registered parameters as typed values, hands observers the
 * lowercase mnemonic, and reports itself connected.
 */
package zennotra.tb2basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

public class StateUpdateTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void valuesAreTypedAndObserversGetTheBareMnemonic() throws Exception {
		StateUpdate su = new StateUpdate("127.0.0.2");
		// Observers are called from the polling thread, so the list must tolerate concurrent adds.
		List<Object> args = new CopyOnWriteArrayList<>();
		su.addObserver((o, arg) -> args.add(arg));
		su.addParameter("cbr", ParameterDefinition.TYPE_INT);
		su.addParameter("udc", ParameterDefinition.TYPE_BOOL);
		// The mnemonic is added in upper case here, yet observers are expected to receive the
		// lowercase "cbr".
		su.addToUpdate("CBR");
		su.addToUpdate("udc");
		su.startStateUpdate();
		assertTrue(StandIn.waitFor(() -> args.contains("cbr") && args.contains("udc")));
		// A TYPE_INT parameter comes back as Integer 1, and a TYPE_BOOL parameter as
		// Boolean.FALSE.
		assertEquals(1, su.getParam("cbr"));
		assertEquals(Boolean.FALSE, su.getParam("udc"));
		assertTrue(su.isConnected());
		su.quit();
	}
}
