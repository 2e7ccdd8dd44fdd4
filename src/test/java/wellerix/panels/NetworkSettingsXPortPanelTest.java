/*
 * Checks that the XPort panel reads the address of the XPort picked by MAC and that Apply writes a
 * changed address to that device under netip, ending with the status text "Settings applied.".
 * Also checks that the XPort dialog, asked for modeless, is not modal.
 */
package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.StandIn.find;

import java.util.List;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

public class NetworkSettingsXPortPanelTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void xportAddressIsReadAndAppliedOnTheResetDevice() throws Exception {
		NetworkSettingsXPortPanel panel = new NetworkSettingsXPortPanel();
		panel.setXPortHandler(StandIn.handler);
		// The XPort with this MAC is expected to report 127.0.0.30.
		panel.setXPortComponent(StandIn.xp.getXPortForMac("00:20:4A:12:34:56"));
		FlexCCIPPanel ip = find(panel, FlexCCIPPanel.class, 0);
		assertEquals("127.0.0.30", ip.getControlValue());

		ip.setControlValue("127.0.0.31");
		StandIn.button(panel, "Apply").doClick();
		// The new address is stored on the device still known by its old address 127.0.0.30.
		assertEquals("127.0.0.31", StandIn.device("127.0.0.30").keys.get("netip"));
		List<JLabel> labels = StandIn.all(panel, JLabel.class);
		// The last JLabel in the panel carries the status text.
		assertEquals("Settings applied.", labels.get(labels.size() - 1).getText());
		panel.quit();
	}

	@Test
	public void dialogAskedModelessBlocksNoWindow() {
		NetworkSettingsXPortDialog dialog = new NetworkSettingsXPortDialog(null, false);
		assertFalse(dialog.isModal());
		dialog.dispose();
	}
}
