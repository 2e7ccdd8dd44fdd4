/*
 * Drives the chassis settings window: a NetworkSettingsCommPanel in chassissets mode joined to the
 * shared BettyBrowser and XPortHandler. connectedToChassis1 waits until the chassis selector has
 * entries before it preselects chassis 1. The tests check that an applied chassis name is written
 * to blade 1 and read back, and that the common settings panels show device values after a
 * disconnect and reconnect. They also check that ChassisSelectorComboBox works without a browser
 * and lists a new chassis id when its popup opens.
 */
package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.all;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;
import zennotra.tb2gui.components.ChassisSelectorComboBox;

public class ChassisSettingsWindowTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	/** A chassis window connected to chassis 1 as the browser's popup opens it. */
	private static NetworkSettingsCommPanel connectedToChassis1() throws Exception {
		NetworkSettingsCommPanel panel = new NetworkSettingsCommPanel("chassissets");
		panel.setBettyBrowser(StandIn.bb);
		panel.setXPortHandler(StandIn.handler);
		// The selector fills in the background, so preselection waits until it holds at least one
		// entry.
		assertTrue(waitFor(() -> !find(panel, ChassisSelectorComboBox.class, 0).isEmpty()));
		panel.setPreSelection("1");
		return panel;
	}

	@Test
	public void appliedChassisNameReachesTheBackplaneAndComesBack() throws Exception {
		NetworkSettingsCommPanel panel = connectedToChassis1();
		ChassisSettingsInfoPanel info = find(panel, ChassisSettingsInfoPanel.class, 0);
		assertEquals("Stage", info.getChassisName());
		assertTrue(waitFor(() -> "1".equals(info.getChassisSNR())));

		// The second text field of the info panel takes the name. apply must send it to blade 1,
		// and the panel's next state update must carry it back.
		find(info, JTextField.class, 1).setText("Studio");
		info.apply();
		assertTrue(waitFor(() -> "Studio".equals(StandIn.device("127.0.0.2").params.get("cnm"))));
		assertTrue(waitFor(() -> "Studio".equals(info.getStateUpdate().getStringParam("cnm"))));
		panel.quit();
	}

	@Test
	public void commonSettingsShowTheBladesAfterAReconnect() throws Exception {
		NetworkSettingsCommPanel panel = connectedToChassis1();
		JToggleButton connect = find(panel, JToggleButton.class, 0);
		// Two clicks disconnect and reconnect. Afterwards at least one common settings panel must
		// exist, and each must show the device values in its first two address fields.
		connect.doClick();
		connect.doClick();
		assertTrue(waitFor(() -> !all(panel, NetworkCommonSettingsPanel.class).isEmpty()
				&& all(panel, NetworkCommonSettingsPanel.class).stream().allMatch(
						c -> "255.0.0.0".equals(find(c, FlexCCIPPanel.class, 0).getControlValue())
								&& "127.0.0.1".equals(find(c, FlexCCIPPanel.class, 1).getControlValue()))));
		panel.quit();
	}

	@Test
	public void identifierOfANewPanelCanBeSet() {
		ChassisSettingsInfoPanel info = new ChassisSettingsInfoPanel();
		info.setIdentifier("127.0.0.2");
		assertEquals("127.0.0.2", info.getIdentifier());
	}

	@Test
	public void chassisBoxOpensWithoutABrowserAndListsANewChassisWithoutAName() throws Exception {
		// A box built without a browser must not fail when its popup is about to open.
		new ChassisSelectorComboBox().firePopupMenuWillBecomeVisible();
		ChassisSelectorComboBox box = new ChassisSelectorComboBox(StandIn.bb);
		assertEquals(2, box.getItemCount()); // "" and chassis 1 with its name
		// Giving a SIP a chassis id of 7 must make the reopened popup list 7 last, with no name
		// attached.
		StandIn.device("127.0.0.4").keys.put("chassisid", "7");
		try {
			assertTrue(waitFor(() -> "7".equals(StandIn.sip("127.0.0.4").getChassisID())));
			box.firePopupMenuWillBecomeVisible();
			assertEquals("7", box.getItemAt(box.getItemCount() - 1));
		} finally {
			// Removes the id and waits until the SIP reports none, so later tests see the original
			// chassis layout.
			StandIn.device("127.0.0.4").keys.remove("chassisid");
			assertTrue(waitFor(() -> StandIn.sip("127.0.0.4").getChassisID() == null));
		}
	}
}
