package wellerix.panels;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import wellerix.basics.NetworkDevice;

/**
 * Settings the devices of the network settings window share: DHCP or manual configuration with
 * one subnet mask and default gateway, applied to all devices at once.
 */
@SuppressWarnings("serial")
public class NetworkCommonSettingsPanel extends JPanel
{
	private final List<NetworkDevice> devices;
	private final JComboBox<String> dhcpCombo = new JComboBox<>(new String[] { "Manual IP", "Use DHCP" });
	private final FlexCCIPPanel subnetMask = new FlexCCIPPanel();
	private final FlexCCIPPanel defaultGateway = new FlexCCIPPanel();
	private final JButton applyBtn = new JButton("Apply to all");

	public NetworkCommonSettingsPanel(List<NetworkDevice> devices)
	{
		this.devices = devices;
		setBorder(BorderFactory.createTitledBorder("Common Settings"));
		setLayout(new GridLayout(2, 3, 5, 2));
		add(dhcpCombo);
		add(new JLabel("Subnet Mask"));
		add(subnetMask);
		add(applyBtn);
		add(new JLabel("Default Gateway"));
		add(defaultGateway);
		if (!devices.isEmpty()) {
			subnetMask.setControlValue(devices.get(0).getManualMaskString());
			defaultGateway.setControlValue(devices.get(0).getManualGateString());
		}
		dhcpCombo.addActionListener(e -> applyDhcpSelection());
		applyBtn.addActionListener(e -> applyToAll());
	}

	private void applyDhcpSelection()
	{
		boolean manual = dhcpCombo.getSelectedIndex() == NetworkSettingsPanel.MANUAL;
		subnetMask.setEnabled(manual && isEnabled());
		defaultGateway.setEnabled(manual && isEnabled());
	}

	/**
	 * DHCP switches every device to DHCP; manual sets the mask and gateway of every device and
	 * keeps its own IP.
	 */
	private void applyToAll()
	{
		boolean dhcp = dhcpCombo.getSelectedIndex() == NetworkSettingsPanel.DHCP;
		for (NetworkDevice device : devices) {
			if (device.isDhcpEnabled() != dhcp)
				device.setDhcpEnabled(dhcp);
			if (!dhcp) {
				device.setManualMaskString(subnetMask.getControlValue());
				device.setManualGateString(defaultGateway.getControlValue());
			}
		}
	}

	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		dhcpCombo.setEnabled(enable);
		applyBtn.setEnabled(enable);
		applyDhcpSelection();
	}
}
