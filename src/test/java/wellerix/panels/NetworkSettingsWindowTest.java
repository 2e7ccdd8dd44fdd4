/*
 * Checks the network settings panels against the params that StandIn.device exposes. A name and
 * addresses applied in the comm panel land under dnm, dip and gip, and typed but unapplied
 * addresses survive a poll. Apply-to-all sends the typed mask and the read gateway to each
 * selected device. A DHCP device's current address shows in the revert tooltip and the name row,
 * and the chassis LED turns green again after a connection drop. Panel tests build the panel, hand
 * it StandIn.bb, set a selection and wait for polled values before touching any control.
 */
package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;
import wellerix.basics.NetworkSettings;
import wellerix.basics.SipNetworkDevice;
import zennotra.tb2basics.StateUpdate;

public class NetworkSettingsWindowTest {

	/**
	 * Runs once before all tests of the class, so each test finds StandIn already started.
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void appliedNameAndAddressesReachTheSipAndTypedAddressesOutlastAPoll() throws Exception {
		NetworkSettingsCommPanel panel = new NetworkSettingsCommPanel("networksets");
		panel.setBettyBrowser(StandIn.bb);
		// A single IP with no semicolon selects one device, and the test then finds its name row
		// and its network row.
		panel.setSelection("127.0.0.4");
		DeviceNamePanel row = find(panel, DeviceNamePanel.class, 0);
		NetworkSettingsPanel net = find(panel, NetworkSettingsPanel.class, 0);
		// Values arrive by polling, so the test waits for the first one before changing anything.
		assertTrue(waitFor(() -> "Rig A".equals(row.getDeviceNameText())));
		assertTrue(waitFor(() -> "127.0.0.4".equals(find(net, FlexCCIPPanel.class, 0).getControlValue())));

		find(row, JTextField.class, 0).setText("Rig B");
		row.apply();
		// The apply reaches the device asynchronously, so the check waits for the dnm param rather
		// than reading it once.
		assertTrue(waitFor(() -> "Rig B".equals(StandIn.device("127.0.0.4").params.get("dnm"))));
		assertTrue(waitFor(() -> "Rig B".equals(row.getDeviceNameText())));

		FlexCCIPPanel ip = find(net, FlexCCIPPanel.class, 0), gateway = find(net, FlexCCIPPanel.class, 1);
		ip.setControlValue("127.0.0.44");
		gateway.setControlValue("127.0.0.254");
		// Renaming on the device side gives a visible sign that a later poll has come in.
		StandIn.device("127.0.0.4").params.put("dnm", "Rig C");
		assertTrue(waitFor(() -> "Rig C".equals(row.getDeviceNameText()))); // dnm is polled first, then the addresses
		Thread.sleep(500);
		assertEquals("127.0.0.44", ip.getControlValue());
		assertEquals("127.0.0.254", gateway.getControlValue());
		net.apply();
		// The IP goes out under dip and the gateway under gip.
		assertTrue(waitFor(() -> "127.0.0.44".equals(StandIn.device("127.0.0.4").params.get("dip"))
				&& "127.0.0.254".equals(StandIn.device("127.0.0.4").params.get("gip"))));
		panel.quit();
	}

	@Test
	public void applyToAllSendsTheTypedMaskAndTheReadGatewayToEachSip() throws Exception {
		NetworkSettingsCommPanel panel = new NetworkSettingsCommPanel("networksets");
		panel.setBettyBrowser(StandIn.bb);
		// Two IPs, each ended by a semicolon, select several devices, so the common panel is shown
		// instead.
		panel.setSelection("127.0.0.2;127.0.0.4;");
		NetworkCommonSettingsPanel common = find(panel, NetworkCommonSettingsPanel.class, 0);
		assertTrue(waitFor(() -> "127.0.0.1".equals(find(common, FlexCCIPPanel.class, 1).getControlValue())));
		find(common, FlexCCIPPanel.class, 0).setControlValue("255.255.0.0");
		find(common, JButton.class, 1).doClick(); // 0 is the DHCP combo's arrow
		for (String ip : new String[] { "127.0.0.2", "127.0.0.4" }) {
			assertTrue(waitFor(() -> "255.255.0.0".equals(StandIn.device(ip).params.get("snm"))));
			assertEquals("127.0.0.1", StandIn.device(ip).params.get("gip"));
		}
		panel.quit();
	}

	@Test
	public void revertTooltipOfADhcpDeviceShowsItsCurrentAddress() throws Exception {
		StateUpdate su = new StateUpdate("127.0.0.3");
		SipNetworkDevice device = new SipNetworkDevice(StandIn.sip("127.0.0.3"), su);
		su.startStateUpdate();
		// Both DHCP and the manual IP must be polled before the row is built, so the tooltip
		// starts from live values.
		assertTrue(waitFor(() -> device.isDhcpEnabled() && !device.getManualIPString().isEmpty()));
		NetworkSettingsPanel row = new NetworkSettingsPanel(device);
		String tip = StandIn.button(row, "Revert").getToolTipText(null);
		assertTrue(tip, tip.contains(">127.0.0.3<"));
		assertFalse(tip, tip.contains("127.0.0.33"));
		su.quit();
	}

	@Test
	public void nameRowOfADhcpSipShowsItsCurrentAddress() throws Exception {
		StateUpdate su = new StateUpdate("127.0.0.3");
		// The row is built before polling starts, so it has to take the address from a later
		// update.
		DeviceNamePanel row = new DeviceNamePanel(new SipNetworkDevice(StandIn.sip("127.0.0.3"), su));
		su.startStateUpdate();
		assertTrue(row.getDeviceIP(), waitFor(() -> "127.0.0.3".equals(row.getDeviceIP())));
		su.quit();
	}

	@Test
	public void bladeLedTurnsGreenAgainWhenTheSipIsBackOnline() throws Exception {
		// The one-element array lets the anonymous StateUpdate read the flag that the loop below
		// changes.
		boolean[] online = { true };
		StateUpdate su = new StateUpdate("127.0.0.3") {
			@Override
			public boolean isConnected() {
				return online[0];
			}
		};
		SipNetworkDevice device = new SipNetworkDevice(StandIn.sip("127.0.0.3"), su);
		for (NetworkSettings row : new NetworkSettings[] { new DeviceNamePanel(device), new NetworkSettingsPanel(device) }) {
			JLabel led = new JLabel("2");
			led.setToolTipText("Blade 2");
			row.setChassisLabel(led);
			// The sequence online, offline, online ends connected; each update with "connection"
			// makes the row look at isConnected again.
			for (boolean on : new boolean[] { true, false, true }) {
				online[0] = on;
				((Observer) row).update(device, "connection");
			}
			assertEquals("Blade 2", led.getToolTipText());
			// The LED colour is judged by the icon's description, which ends in the image file
			// name.
			assertTrue(((ImageIcon) led.getIcon()).getDescription().endsWith("green_led_small.png"));
		}
	}
}
