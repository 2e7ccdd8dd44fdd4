/*
 * Checks how IntelleCalSetupStateHandler splits "value;mode" strings into a value and a ValueMode,
 * and that it refuses a mode it doesn't know.
 */
package tsx.intelleCal.gui.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tsx.intelleCal.gui.components.defs.ValueMode;

public class IntelleCalSetupStateHandlerTest {

	@Test
	public void deniedValueFallsBackToTheDevicesValue() {
		IntelleCalSetupStateHandler handler = new IntelleCalSetupStateHandler();
		// The value 120 is kept from the first string together with its denied mode; 300 is not
		// used.
		ValueModeDec vm = handler.cleanValueMode("Zoom", "120;denied", "300");
		handler.quit();
		assertEquals(ValueMode.denied, vm.mode);
		assertEquals("120", vm.val);
	}

	@Test
	public void bareLockedIsLocked() {
		IntelleCalSetupStateHandler handler = new IntelleCalSetupStateHandler();
		// A bare word with no value, written in capitals, still maps to locked.
		assertEquals(ValueMode.locked, handler.getValueMode("LOCKED"));
		assertEquals(ValueMode.changed, handler.getValueMode("4;changed"));
		handler.quit();
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownModeIsRefused() {
		// maybe is not a ValueMode name, so the parse throws.
		new IntelleCalSetupStateHandler().getValueMode("4;maybe");
	}
}
