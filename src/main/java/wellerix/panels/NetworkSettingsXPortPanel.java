/*
 * Edits the network settings of one reset module through a short text exchange on its reset port.
 * After setXPortHandler (needed only for the chassis label), a call to setXPortComponent shows the
 * module's addresses and reads its current settings with "NET?". Apply sends all four values back
 * in one "NET" line and shows the answer in the status label. Each exchange opens its own socket,
 * sends one line and reads one line, so it blocks the calling thread for up to the timeouts. Close
 * only fires the "close" property; the owner decides what follows.
 */
package wellerix.panels;

import com.j3d.generics.utils.ApplicationSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import wellerix.basics.SIPResetConnectionSocket;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;

/**
 * Network settings of a reset device (XPort): DHCP or manual IP, mask and gateway, read with
 * "NET?" and written with "NET ip mask gateway dhcp" on its reset port. Fires "close" when the
 * user closes it.
 */
@SuppressWarnings("serial")
public class NetworkSettingsXPortPanel extends JPanel
{
	/**
	 * Milliseconds allowed both for connecting and for waiting on the answer line.
	 */
	private static final int TIMEOUT = 3000;

	/**
	 * Set by setXPortComponent; exchange takes the address from it, so that call must come before
	 * Apply.
	 */
	private XPortComponent xport;
	private XPortHandler xpHandler;
	private final JLabel macLabel = new JLabel();
	private final JLabel ipLabel = new JLabel();
	private final JLabel chassisLabel = new JLabel();
	private final JComboBox<String> dhcpCombo = new JComboBox<>(new String[] { "Manual IP", "Use DHCP" });
	private final FlexCCIPPanel ipAddress = new FlexCCIPPanel();
	private final FlexCCIPPanel subnetMask = new FlexCCIPPanel();
	private final FlexCCIPPanel defaultGateway = new FlexCCIPPanel();
	private final JLabel statusLabel = new JLabel(" ");

	public NetworkSettingsXPortPanel()
	{
		setLayout(new BorderLayout(5, 5));
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 3));
		form.setBorder(BorderFactory.createTitledBorder("Reset Device"));
		form.add(new JLabel("MAC-Address"));
		form.add(macLabel);
		form.add(new JLabel("Current IP-Address"));
		form.add(ipLabel);
		form.add(new JLabel("Chassis"));
		form.add(chassisLabel);
		form.add(new JLabel("Configuration"));
		form.add(dhcpCombo);
		form.add(new JLabel("IP-Address"));
		form.add(ipAddress);
		form.add(new JLabel("Subnet Mask"));
		form.add(subnetMask);
		form.add(new JLabel("Default Gateway"));
		form.add(defaultGateway);
		add(form, BorderLayout.CENTER);
		JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton applyBtn = new JButton("Apply");
		JButton closeBtn = new JButton("Close");
		btns.add(applyBtn);
		btns.add(closeBtn);
		JPanel south = new JPanel(new BorderLayout());
		south.add(statusLabel, BorderLayout.CENTER);
		south.add(btns, BorderLayout.EAST);
		add(south, BorderLayout.SOUTH);
		// Switching between manual and DHCP only enables or disables the address fields; nothing
		// is sent until Apply.
		dhcpCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				applyDhcpSelection();
			}
		});
		applyBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});
		closeBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Old and new values differ, so every click reaches the listeners.
				firePropertyChange("close", false, true);
			}
		});
		// Brings the fields in line with the initial selection, "Manual IP".
		applyDhcpSelection();
	}

	public void setXPortHandler(XPortHandler xpHandler)
	{
		this.xpHandler = xpHandler;
	}

	public void setXPortComponent(XPortComponent xport)
	{
		this.xport = xport;
		macLabel.setText(xport.getMACString());
		ipLabel.setText(xport.getIPString());
		// Without a handler set beforehand, the chassis label keeps its text.
		if (xpHandler != null)
			chassisLabel.setText(String.valueOf(xpHandler.getChassisIDForXPort(xport.getMACString())));
		try {
			// The answer is split at single spaces: part 1 is the IP, part 2 the mask, part 3 the
			// gateway and part 4 the DHCP flag, where "1" selects Use DHCP and any other value
			// Manual IP. Part 0 is not read. An answer with fewer than five parts throws an index
			// exception, which the catch below turns into a status message.
			String[] net = exchange("NET?").split(" ");
			dhcpCombo.setSelectedIndex("1".equals(net[4]) ? NetworkSettingsPanel.DHCP : NetworkSettingsPanel.MANUAL);
			ipAddress.setControlValue(net[1]);
			subnetMask.setControlValue(net[2]);
			defaultGateway.setControlValue(net[3]);
		}
		catch (IOException | RuntimeException e) {
			statusLabel.setText("Could not read the settings: " + e.getMessage());
		}
	}

	private void applyDhcpSelection()
	{
		boolean manual = dhcpCombo.getSelectedIndex() == NetworkSettingsPanel.MANUAL;
		ipAddress.setEnabled(manual);
		subnetMask.setEnabled(manual);
		defaultGateway.setEnabled(manual);
	}

	private void apply()
	{
		try {
			String answer = exchange("NET " + ipAddress.getControlValue() + " " + subnetMask.getControlValue() + " "
					+ defaultGateway.getControlValue() + " " + dhcpCombo.getSelectedIndex());
			// Any answer not starting with "OK" is shown as it came.
			statusLabel.setText(answer.startsWith("OK") ? "Settings applied." : "Refused: " + answer);
		}
		catch (IOException e) {
			statusLabel.setText("Could not apply the settings: " + e.getMessage());
		}
	}

	private String exchange(String order) throws IOException
	{
		// The port comes from the "port" key of the [xportreset] settings section, falling back to
		// the reset socket's default port; the stored value must be an Integer for the cast.
		int port = (Integer) ApplicationSettings.getValue("[xportreset]", "port", SIPResetConnectionSocket.DEFAULT_PORT);
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(xport.getIPString(), port), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			// Sends one US-ASCII line ended by CR LF, and the reader below takes only the first
			// line of the reply. Try-with-resources closes the socket on success and on failure.
			s.getOutputStream().write((order + "\r\n").getBytes(StandardCharsets.US_ASCII));
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
			// A connection that closes without sending a line counts as a failure, so callers see
			// one exception type for every missing answer.
			if (line == null)
				throw new IOException("no answer");
			return line;
		}
	}

	public void quit()
	{
	}
}
