package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;
import zennotra.tb2gui.components.ChassisSelectorComboBox;

public class ChassisSettingsWindowTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void appliedChassisNameReachesTheBackplaneAndComesBack() throws Exception {
		NetworkSettingsCommPanel panel = new NetworkSettingsCommPanel("chassissets");
		panel.setBettyBrowser(StandIn.bb);
		panel.setXPortHandler(StandIn.handler);
		assertTrue(waitFor(() -> !find(panel, ChassisSelectorComboBox.class, 0).isEmpty()));
		panel.setPreSelection("1");
		ChassisSettingsInfoPanel info = find(panel, ChassisSettingsInfoPanel.class, 0);
		assertEquals("Stage", info.getChassisName());
		assertTrue(waitFor(() -> "1".equals(info.getChassisSNR())));

		find(info, JTextField.class, 1).setText("Studio");
		info.apply();
		assertTrue(waitFor(() -> "Studio".equals(StandIn.device("127.0.0.2").params.get("cnm"))));
		assertTrue(waitFor(() -> "Studio".equals(info.getStateUpdate().getStringParam("cnm"))));
		panel.quit();
	}

	@Test
	public void identifierOfANewPanelCanBeSet() {
		ChassisSettingsInfoPanel info = new ChassisSettingsInfoPanel();
		info.setIdentifier("127.0.0.2");
		assertEquals("127.0.0.2", info.getIdentifier());
	}
}
