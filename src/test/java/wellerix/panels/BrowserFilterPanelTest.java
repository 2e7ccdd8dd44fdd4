package wellerix.panels;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class BrowserFilterPanelTest {

	@Test
	public void keepsEntriesWithoutCheckBoxAndMatchesFamiliesIgnoringCase() {
		BrowserFilterPanel panel = new BrowserFilterPanel();
		panel.setExcludeList(Arrays.asList("sim", "GEO"));
		assertEquals(new HashSet<>(Arrays.asList("GEO", "SIM")), new HashSet<>(panel.getExcludeList()));
	}
}
