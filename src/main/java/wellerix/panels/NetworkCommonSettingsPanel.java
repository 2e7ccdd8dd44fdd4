package wellerix.panels;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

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
	private static final String EMPTY = "...";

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
			devices.get(0).addObserver(new Observer() {
				@Override
				public void update(Observable o, Object arg) {
					fillEmptyFields();
				}
			});
		}
		dhcpCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyDhcpSelection();
			}
		});
		applyBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyToAll();
			}
		});
	}

	/** Fields still empty take the first device's manual mask and gateway once it has read them. */
	private void fillEmptyFields()
	{
		if (EMPTY.equals(subnetMask.getControlValue()))
			subnetMask.setControlValue(devices.get(0).getManualMaskString());
		if (EMPTY.equals(defaultGateway.getControlValue()))
			defaultGateway.setControlValue(devices.get(0).getManualGateString());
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
