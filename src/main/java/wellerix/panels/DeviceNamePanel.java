/*
 * Shows one network device's IP and name in a single row, with a connection icon, an editable name
 * field, Revert and Apply buttons and a reboot marker, and keeps the row in step with the device.
 * The panel registers as an Observer of the device when built. Each String notification runs
 * updateValues, which refreshes reboot and connection state and then the name or IP text. Apply
 * sends the trimmed field text to the device only when it differs, ignoring case, from the last
 * name received; Revert puts that name back. An optional chassis label, given through
 * setChassisLabel, mirrors online, offline and reboot state with LED icons and tooltips, and quit
 * unregisters the observer.
 */
package wellerix.panels;

import com.j3d.generics.utils.GuiUtils;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import wellerix.basics.NetworkDevice;
import wellerix.basics.NetworkSettings;

import zennotra.tb2basics.FlexCCUtilities;

public class DeviceNamePanel extends JPanel implements NetworkSettings, Observer {

	/**
	 * These two icons are swapped into connIconLabel by updateConnectionState as the connection
	 * flag changes.
	 */
	private ImageIcon connIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));
	private ImageIcon disconnIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
	/**
	 * These three stay null until setChassisLabel loads them; every use is guarded by chassisLabel
	 * != null, and that field is set in the same call.
	 */
	private ImageIcon okIcon;
	private ImageIcon rbtIcon;
	private ImageIcon offlineIcon;
	private JLabel chassisLabel;
	/**
	 * The last name received from the device: the baseline Apply compares against, the text Revert
	 * restores and the text the Revert tooltip shows. It is empty until the first "dnm"
	 * notification.
	 */
	private String currentName = "";
	private String currentIP = "";
	/**
	 * Starts false to match the disabled buttons and error icon that initComponents sets, so
	 * setConnected(false) before any connection changes nothing.
	 */
	private boolean connected = false;
	private final NetworkDevice device;

	/** Creates new form DeviceNamePanel */
	public DeviceNamePanel(NetworkDevice device) {
		super();
		this.device = device;
		// initComponents must run before the observer is registered, so a notification never finds
		// the widgets missing.
		init();
	}

	private void init() {
		initComponents();

		initRebootLabel();
		applyDevice();
	}

	public void applyDevice() {
		// No refresh happens here, so the field and IP label show their "<unknown>" placeholders
		// until the device sends a notification.
		device.addObserver(this);
	}

	private void initRebootLabel() {
		rbtLabel.setVisible(false);

	}

	private void updateConnectionState() {
		if (connected) {
			connIconLabel.setIcon(connIcon);
			// Back online: an offline label turns green again (a pending reboot has set its own).
			if (chassisLabel != null && chassisLabel.getToolTipText().endsWith(" is offline")) {
				chassisLabel.setToolTipText("Blade " + device.getDeviceNumber());
				chassisLabel.setIcon(okIcon);
			}
		} else {
			connIconLabel.setIcon(disconnIcon);

			// Going offline also clears any reboot marking through checkToReboot(false) and hides
			// rbtLabel.
			if (chassisLabel != null) {
				chassisLabel.setIcon(offlineIcon);
				chassisLabel.setToolTipText("Blade " + device.getDeviceNumber() + " is offline");
			}

			checkToReboot(false);
		}

		// Buttons follow the connection: enabled when connected, disabled when not.
		enableBtns(connected);
	}

	private void enableBtns(boolean enable) {
		revertBtn.setEnabled(enable);
		applyBtn.setEnabled(enable);
	}
	/* ================  Manage user interaction ================ */

	private void performApply() {
		// Trimming means " Blade1 " or "blade1" match a current name of "Blade1", so nothing is
		// sent.
		String name = deviceNameTextField.getText().trim();
		// only send the name to the device if it differs from the last known device name
		if (!currentName.equalsIgnoreCase(name)) {
			device.setDeviceName(name);
		}
	}

	/**
	 * The chassis tooltip doubles as state: containing "Reboot required!" means yellow, and a
	 * plain "Blade n" means green.
	 */
	private void checkToReboot(boolean reboot) {

		if (!reboot) {
			// Resets only a label currently marked for reboot, so an offline label stays red here.
			if (chassisLabel != null && chassisLabel.getToolTipText().contains("Reboot required!")) {
				chassisLabel.setToolTipText("Blade " + device.getDeviceNumber());
				chassisLabel.setIcon(okIcon);
			}
		} else {
			// Skips the rewrite when the label is already marked, so repeated true calls leave it
			// as is.
			if (chassisLabel != null && !chassisLabel.getToolTipText().contains("Reboot required!")) {
				chassisLabel.setToolTipText(
					"<html><body>Blade " + device.getDeviceNumber() + "<blockquote>" + "Reboot required!" + "</blockquote></body></html>");
				chassisLabel.setIcon(rbtIcon);
			}
		}

		// The panel's own reboot marker follows the flag whether or not a chassis label is set.
		rbtLabel.setVisible(reboot);
	}

	/**
	 * Reboot and connection state are refreshed on every notification. The key then selects the
	 * text to refresh: "dnm" for the name, "dip", "uip" or "udc" (which of the two is shown) for
	 * the IP.
	 */
	private void updateValues(String arg) {
		// Both calls run for every key, including keys that match neither branch below.
		checkToReboot(device.isRebootRequired());
		setConnected(device.isConnected());
		if (arg.equalsIgnoreCase("dnm")) {
			setDeviceNameText();
		} else if (arg.equalsIgnoreCase("dip") || arg.equalsIgnoreCase("uip") || arg.equalsIgnoreCase("udc")) {
			setIpAddressText();
		}
	}
	// ==========  Implementation of NetworkSettings ==========

	/**
	 * Apply settings/changes to device
	 */
	@Override
	public void apply() {
		performApply();
	}

	/**
	 * Revert displayed settings/changes to device settings
	 */
	@Override
	public void revert() {
		// Changes only the field; nothing is sent to the device until Apply.
		deviceNameTextField.setText(currentName);
	}

	@Override
	public void setChassisLabel(JLabel label) {
		this.chassisLabel = label;

		okIcon = new ImageIcon(getClass().getResource("/wellerix/icons/green_led_small.png"));
		rbtIcon = new ImageIcon(getClass().getResource("/wellerix/icons/yellow_led_small.png"));
		offlineIcon = new ImageIcon(getClass().getResource("/wellerix/icons/red_led_small.png"));
		// The new label shows the current reboot flag at once; its offline or green state is set
		// on the next connection change.
		checkToReboot(device.isRebootRequired());
	}

	/**
	 * Return identification string of connected device
	 * @return identification string
	 */
	@Override
	public String getIdentifier() {
		// Empty until an IP has been set through setDeviceIP or setIpAddressText.
		return currentIP;
	}

	/**
	 * Disconnected panel from device.
	 * After calling this method, the instance cannot be reused.
	 */
	@Override
	public void quit() {
		device.deleteObserver(this);
	}

	/**
	 * Set connection state to device.
	 * This also enable/disable apply/revert buttons.
	 * @param connected true if we have a connection to the device
	 */
	@Override
	public void setConnected(boolean connected) {
		// Repeated states return early, so icons, tooltips and buttons are only touched on a real
		// change.
		if (connected == this.connected) {
			return;
		}

		this.connected = connected;
		updateConnectionState();
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);

		deviceNameTextField.setEnabled(enable);
		// This can enable the buttons while disconnected; the next connection change sets them
		// again.
		enableBtns(enable);
	}
	// =======================================================

	@Override
	public void update(Observable o, Object arg) {
		// Only notifications from this panel's own device that carry a String key are handled;
		// anything else is ignored.
		if (o.equals(device)) {
			if (arg instanceof String) {
				updateValues(String.valueOf(arg));
			}
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

	backPanel = new javax.swing.JPanel();
	deviceNameTextField = new javax.swing.JTextField();
	// Overriding getToolTipText(MouseEvent) makes the tooltip read currentName at hover time, so
	// it always names the value Revert would restore.
	revertBtn = new javax.swing.JButton() {

		public String getToolTipText(MouseEvent e) {
			return "<html><body><strong>Revert to: </strong><blockquote>" + currentName + "</blockquote></body></html>";
		}

	};
	applyBtn = new javax.swing.JButton();
	connIconLabel = new javax.swing.JLabel();
	ipLabel = new javax.swing.JLabel();
	// Hidden straight after construction by initRebootLabel.
	rbtLabel = FlexCCUtilities.createRebootLabel();

	setDoubleBuffered(false);
	setFocusable(false);
	setRequestFocusEnabled(false);
	setVerifyInputWhenFocusTarget(false);
	setLayout(new java.awt.GridBagLayout());

	backPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
	backPanel.setOpaque(false);
	backPanel.setLayout(new java.awt.GridBagLayout());

	deviceNameTextField.setText("<unknown>");
	deviceNameTextField.addKeyListener(new java.awt.event.KeyAdapter() {

		public void keyPressed(java.awt.event.KeyEvent evt) {
			deviceNameTextFieldKeyPressed(evt);
		}
	});
	// Row 0 columns: connection icon 0, IP label 1 (relative, right after the icon), name field 2
	// taking spare width, reboot marker 3, Revert 4, Apply 5.
	java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 2;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	backPanel.add(deviceNameTextField, gridBagConstraints);

	revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
	revertBtn.setText("Revert");
	// Setting any tooltip registers the button with Swing's tooltip manager; the text actually
	// shown comes from the override above.
	revertBtn.setToolTipText("Revert name to ...");
	revertBtn.setEnabled(false);
	revertBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
	revertBtn.addActionListener(new java.awt.event.ActionListener() {

		public void actionPerformed(java.awt.event.ActionEvent evt) {
			revertBtnActionPerformed(evt);
		}
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 4;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
	backPanel.add(revertBtn, gridBagConstraints);

	applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
	applyBtn.setText("Apply");
	applyBtn.setToolTipText("Applies the new name to the device.");
	applyBtn.setEnabled(false);
	applyBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
	applyBtn.addActionListener(new java.awt.event.ActionListener() {

		public void actionPerformed(java.awt.event.ActionEvent evt) {
			applyBtnActionPerformed(evt);
		}
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 5;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
	gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
	backPanel.add(applyBtn, gridBagConstraints);

	connIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"))); // NOI18N
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	backPanel.add(connIconLabel, gridBagConstraints);

	ipLabel.setText("<unknown>");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
	backPanel.add(ipLabel, gridBagConstraints);
	GuiUtils.setFixedWidth(ipLabel, 100);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 3;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
	backPanel.add(rbtLabel, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
	add(backPanel, gridBagConstraints);
}// </editor-fold>//GEN-END:initComponents

private void applyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyBtnActionPerformed
	performApply();

	// Fired after every Apply click, including when performApply sent nothing because the name was
	// unchanged.
	firePropertyChange("msgshow", null, "New name for SIP " + currentIP + " has been applied");
}//GEN-LAST:event_applyBtnActionPerformed

private void deviceNameTextFieldKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_deviceNameTextFieldKeyPressed
	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
		// Enter goes through the Apply button, so it takes the same path, message included.
		applyBtn.doClick();
	}
}//GEN-LAST:event_deviceNameTextFieldKeyPressed

private void revertBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_revertBtnActionPerformed
	revert();
}//GEN-LAST:event_revertBtnActionPerformed
	/**
	 * Sets the IP straight from the caller, bypassing the device; a value equal apart from case is
	 * not taken.
	 */
	public void setDeviceIP(String ipAddr) {
		if (!currentIP.equalsIgnoreCase(ipAddr)) {
			currentIP = ipAddr;
			ipLabel.setText(currentIP);
		}
	}

	public String getDeviceIP() {
		return currentIP;
	}

	private void setDeviceNameText() {
		String devName = device.getDeviceName();
		// Case-insensitive, so a change from "Blade1" to "BLADE1" is not taken.
		if (!currentName.equalsIgnoreCase(devName)) {
			currentName = devName;
			// name is received from device.
			// if the field has focus, then don't change it!
			if (!deviceNameTextField.hasFocus() && !deviceNameTextField.getText().trim().equalsIgnoreCase(devName)) {
				deviceNameTextField.setText(currentName);
			}
		}
	}

	/**
	 * With DHCP on the device's current address is shown, otherwise its manual one; the label
	 * changes only when the chosen text differs, ignoring case, from currentIP.
	 */
	public void setIpAddressText() {
		String ip;
		if (device.isDhcpEnabled()) {
			ip = device.getCurrentIPString();
		} else {
			ip = device.getManualIPString();
		}

		if (!currentIP.equalsIgnoreCase(ip)) {
			currentIP = ip;

			ipLabel.setText(ip);
		}
	}

	public NetworkDevice getDevice() {
		return device;
	}

	public String getDeviceNameText() {
		return currentName;
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JPanel backPanel;
	private javax.swing.JButton applyBtn;
	private javax.swing.JLabel connIconLabel;
	private javax.swing.JTextField deviceNameTextField;
	private javax.swing.JLabel ipLabel;
	private javax.swing.JLabel rbtLabel;
	private javax.swing.JButton revertBtn;
	// End of variables declaration//GEN-END:variables
}
