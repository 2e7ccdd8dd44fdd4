/*
 * Checks three helpers: the menu action command built from command and value, the file extension
 * taken from the name only, and a history section with the newest item first, capped at a maximum.
 */
package zennotra.tb2basics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class FlexCCUtilitiesTest {

	@Test
	public void actionCommandIsCommandAndValue() {
		// Command and value are joined by '#'; with a null value the command alone is used.
		assertEquals("state#127.0.0.2", FlexCCUtilities.createMenu("Open", "state", "127.0.0.2", null, e -> { }).getActionCommand());
		assertEquals("Save", FlexCCUtilities.createMenu("Save", "Save", null, null, e -> { }).getActionCommand());
	}

	@Test
	public void extensionIsTakenFromTheFileNameOnly() {
		// The dot in the folder a.b is ignored, and a name without a dot gives an empty extension.
		assertEquals("mzlut", FlexCCUtilities.getExtension("/tmp/a.b/zoom.mzlut"));
		assertEquals("", FlexCCUtilities.getExtension("/tmp/a.b/zoom"));
	}

	@Test
	public void historyPutsTheNewestFirstAndKeepsMax() {
		FlexCCUtilities.addHistoryItem("[testhistory]", "a", 2);
		FlexCCUtilities.addHistoryItem("[testhistory]", "b", 2);
		FlexCCUtilities.addHistoryItem("[testhistory]", "c", 2);
		FlexCCUtilities.addHistoryItem("[testhistory]", "b", 2);
		// With a maximum of two: a gives [a], b gives [b, a], c gives [c, b], and adding b again
		// moves it to the front, giving [b, c].
		assertEquals(Arrays.asList("b", "c"), new ArrayList<>(GlobalSettings.getSection("[testhistory]").values()));
	}
}
