/*
 * Shows a compact summary of one device descriptor, namely its IP, device name and a
 * geometry-correction mode icon, in a detail grid beneath a separator. The constructor builds
 * every widget, then takes the LED status line, version and chassis labels out of the grid;
 * callers add the chassis label, info label and leading icon back through showChassisLabel,
 * showInfoText and setIcon. setDescriptor clears the previous descriptor's labels, stores the new
 * one and fills the labels from it, and a null descriptor shows a disconnected icon with blank
 * texts.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.Cicon;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JPanel;

public class GeoCorrectPanelExtension extends JPanel {

	/**
	 * Volatile, so a descriptor stored by one thread is seen by reads on another; null means no
	 * device.
	 */
	private volatile TeeBeeTwoDeviceDescriptor descriptor;

	public GeoCorrectPanelExtension() {
		super();
		initComponents();
		init();
	}

	private void init() {
		// Drops the "icon" placeholder so the label shows only an icon.
		iconLabel.setText("");
		clearDescriptor();

		// The removed widgets stay in their fields, so the show and add methods can put them back.
		detailPanel.remove(statusLEDs);
		detailPanel.remove(versionLabel);
		detailPanel.remove(chassisLabel);
	}

	/**
	 * Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "0x05" and "5"
	 * both give 5. Text it can't parse, or null, turns every LED off and paints the other LED
	 * black instead of green.
	 */
	private void setLedStates(String states) {
		try {
			statusLEDs.setLedStates(Integer.decode(states));
			statusLEDs.setOtherLed(BrowserLEDs.green);
		} catch (NumberFormatException nfe) {
			statusLEDs.setLedStates(0);
			statusLEDs.setOtherLed(BrowserLEDs.black);
		} catch (NullPointerException npe) {
			statusLEDs.setLedStates(0);
			statusLEDs.setOtherLed(BrowserLEDs.black);
		}
	}

	private void applyDescriptor() {
		// No descriptor: disconnected icon and blank IP and name.
		if (descriptor == null) {
			geoCorrIconLabel.setIcon(Cicon.NetworkDisconnS.getIcon());

			ipLabel.setText("");
			nameLabel.setText("");
			return;
		}

		ipLabel.setText(descriptor.getIPString());
		String info = descriptor.getBettyExtra("devicename");
		if (info == null) {
			// A single space rather than empty text keeps the label's text height in the layout.
			info = " ";
		}
		nameLabel.setText(info);

		// Both analysis modes share one icon; a mode matching no case leaves the icon unchanged.
		switch (descriptor.getGeoMode()) {
			case AnalysisVirtual:
			case Analysis:
				geoCorrIconLabel.setIcon(Bicon.GeoCorrAnaS.getIcon());
				break;
			case AutoCorrect:

				geoCorrIconLabel.setIcon(Bicon.GeoCorrAutoS.getIcon());
				break;
			case ManualCorrect:
				geoCorrIconLabel.setIcon(Bicon.GeoCorrManuS.getIcon());
				break;
		}
	}

	private void clearDescriptor() {
		// This also clears the icon a caller set through setIcon, so it must be set again after a
		// descriptor change.
		iconLabel.setIcon(null);
		geoCorrIconLabel.setIcon(null);
		ipLabel.setIcon(null);
		ipLabel.setText("");
		nameLabel.setText("");

		versionLabel.setText("");
		chassisLabel.setText("");
	}

	/**
	 * Same cell as in initComponents (column 0, rows 1 to 3), plus a 3-pixel gap on the right.
	 */
	private void addIconLabel() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridheight = 3;
		gc.fill = GridBagConstraints.BOTH;
		gc.weighty = 1;
		gc.insets = new Insets(0, 0, 0, 3);
		detailPanel.add(iconLabel, gc);
	}

	private void addChassisLabel() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 2;
		gc.gridy = 2;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(0, 3, 0, 0);
		detailPanel.add(chassisLabel, gc);
	}

	/**
	 * Placed in row 4 across columns 1 and 2, below the status line, not in the column 3 cell
	 * initComponents gives it.
	 */
	private void addInfoLabel() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 4;
		gc.gridwidth = 2;

		detailPanel.add(geoCorrIconLabel, gc);
	}

	private void removeStatusLine() {
		statusLEDs.setVisible(false);
		detailPanel.remove(statusLEDs);
	}

	/**
	 * Visibility marks whether the line is in the grid: removeStatusLine hides it as it removes
	 * it, and the check here skips a second add.
	 */
	private void addStatusLine() {
		if (statusLEDs.isVisible()) {
			return;
		}

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 3;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(3, 3, 3, 0);
		gc.weightx = 1;
		gc.weighty = 1;

		detailPanel.add(statusLEDs, gc);
		statusLEDs.setVisible(true);

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Detail grid: row 1 holds icon (column 0, rows 1 to 3), IP, name and mode icon; row 2
		// version and chassis; row 3 the LED line. The outer panel has the separator in row 0 and
		// the detail grid in row 1.
		detailPanel = new javax.swing.JPanel();
		iconLabel = new javax.swing.JLabel();
		ipLabel = new javax.swing.JLabel();
		nameLabel = new javax.swing.JLabel();
		versionLabel = new javax.swing.JLabel();
		chassisLabel = new javax.swing.JLabel();
		geoCorrIconLabel = new javax.swing.JLabel();
		statusLEDs = new BrowserLEDs();
		jSeparator1 = new javax.swing.JSeparator();

		setOpaque(false);
		setLayout(new java.awt.GridBagLayout());

		detailPanel.setOpaque(false);
		detailPanel.setLayout(new java.awt.GridBagLayout());

		iconLabel.setText("icon");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		detailPanel.add(iconLabel, gridBagConstraints);

		ipLabel.setForeground(new java.awt.Color(102, 102, 102));
		ipLabel.setText("ip");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 3, 0);
		detailPanel.add(ipLabel, gridBagConstraints);

		nameLabel.setForeground(new java.awt.Color(102, 102, 102));
		nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		nameLabel.setText("name");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 3, 0);
		detailPanel.add(nameLabel, gridBagConstraints);

		versionLabel.setForeground(new java.awt.Color(102, 102, 102));
		versionLabel.setText("version");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
		detailPanel.add(versionLabel, gridBagConstraints);

		chassisLabel.setForeground(new java.awt.Color(102, 102, 102));
		chassisLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		chassisLabel.setText("chassis");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
		detailPanel.add(chassisLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 2);
		detailPanel.add(geoCorrIconLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 0);
		detailPanel.add(statusLEDs, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(detailPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
		add(jSeparator1, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	public void setDescriptor(TeeBeeTwoDeviceDescriptor descriptor) {
		// Clearing is skipped when no descriptor was set, so a null-descriptor disconnected icon
		// is left until applyDescriptor overwrites it.
		if (this.descriptor != null) {
			clearDescriptor();
		}

		this.descriptor = descriptor;
		applyDescriptor();
	}

	/**
	 * The mode icon label and the leading icon label keep their own fonts.
	 */
	public void setLabelFont(Font f) {
		ipLabel.setFont(f);
		nameLabel.setFont(f);
		versionLabel.setFont(f);
		chassisLabel.setFont(f);
	}

	public void showChassisLabel(boolean show) {
		if (show) {
			// The parent check stops a second add; removing a label that is not in the grid does
			// nothing.
			if (chassisLabel.getParent() == null) {
				addChassisLabel();
			}
		} else {
			detailPanel.remove(chassisLabel);
		}
	}

	public void setInfoText(String txt) {
		geoCorrIconLabel.setText(txt);
	}

	public void showInfoText(boolean show) {
		if (show) {
			// Same pattern as showChassisLabel, for the info text shown beside the mode icon.
			if (geoCorrIconLabel.getParent() == null) {
				addInfoLabel();
			}
		} else {
			detailPanel.remove(geoCorrIconLabel);
		}
	}

	public void setIcon(Icon icon) {
		if (icon == null) {
			detailPanel.remove(iconLabel);
		} else {
			// Called on every non-null icon; adding a component already in the panel moves it, so
			// repeated calls don't duplicate it.
			addIconLabel();
			iconLabel.setIcon(icon);
		}
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel chassisLabel;
	private javax.swing.JPanel detailPanel;
	private javax.swing.JLabel geoCorrIconLabel;
	private javax.swing.JLabel iconLabel;
	private javax.swing.JLabel ipLabel;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JLabel nameLabel;
	private wellerix.panels.BrowserLEDs statusLEDs;
	private javax.swing.JLabel versionLabel;
	// End of variables declaration//GEN-END:variables
}
