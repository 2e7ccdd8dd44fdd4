package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.NetworkStandIn.find;
import static standin.NetworkStandIn.waitFor;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.NetworkStandIn;
import zennotra.tb2gui.components.ChassisSelectorComboBox;

public class ChassisSettingsWindowTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		NetworkStandIn.start();
	}

	@Test
	public void appliedChassisNameReachesTheBackplaneAndComesBack() throws Exception {
		NetworkSettingsCommPanel panel = new NetworkSettingsCommPanel("chassissets");
		panel.setBettyBrowser(NetworkStandIn.bb);
		panel.setXPortHandler(NetworkStandIn.handler);
		assertTrue(waitFor(() -> !find(panel, ChassisSelectorComboBox.class, 0).isEmpty()));
		panel.setPreSelection("1");
		ChassisSettingsInfoPanel info = find(panel, ChassisSettingsInfoPanel.class, 0);
		assertEquals("Stage", info.getChassisName());
		assertTrue(waitFor(() -> "1".equals(info.getChassisSNR())));

		find(info, JTextField.class, 1).setText("Studio");
		info.apply();
		assertTrue(waitFor(() -> "Studio".equals(NetworkSettingsWindowTest.deviceParam("127.0.0.2", "cnm"))));
		assertTrue(waitFor(() -> "Studio".equals(info.getStateUpdate().getStringParam("cnm"))));
		panel.quit();
	}
}
