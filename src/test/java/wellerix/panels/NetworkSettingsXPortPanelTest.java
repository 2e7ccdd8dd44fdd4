package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static standin.NetworkStandIn.find;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.NetworkStandIn;

public class NetworkSettingsXPortPanelTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		NetworkStandIn.start();
	}

	@Test
	public void xportAddressIsReadAndAppliedOnTheResetDevice() throws Exception {
		NetworkSettingsXPortPanel panel = new NetworkSettingsXPortPanel();
		panel.setXPortHandler(NetworkStandIn.handler);
		panel.setXPortComponent(NetworkStandIn.xp.getXPortForMac("00:20:4A:12:34:56"));
		FlexCCIPPanel ip = find(panel, FlexCCIPPanel.class, 0);
		assertEquals("127.0.0.30", ip.getControlValue());

		ip.setControlValue("127.0.0.31");
		for (int i = 0; find(panel, JButton.class, i) != null; i++)
			if ("Apply".equals(find(panel, JButton.class, i).getText()))
				find(panel, JButton.class, i).doClick();
		assertEquals("127.0.0.31", NetworkStandIn.device("127.0.0.30").keys.get("netip"));
		JLabel status = null;
		for (int i = 0; find(panel, JLabel.class, i) != null; i++)
			status = find(panel, JLabel.class, i);
		assertEquals("Settings applied.", status.getText());
		panel.quit();
	}
}
