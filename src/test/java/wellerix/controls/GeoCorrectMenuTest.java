/*
 * Checks that GeoCorrectMenu marks the SIP's current geometry correction mode and writes a chosen
 * mode to the device's gcm parameter as its ordinal. It also checks that GeoCorrectPanelExtension
 * can add its chassis label and put its info text back after hiding it.
 */
package wellerix.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.defs.GeoCorrectMode;

import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;

import org.junit.Test;

import standin.StandIn;
import wellerix.panels.GeoCorrectPanelExtension;

public class GeoCorrectMenuTest {

	@Test
	public void choosingAModeSendsItToTheSip() throws Exception {
		StandIn.start();
		TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor) StandIn.sip("127.0.0.4");
		GeoCorrectMenu menu = new GeoCorrectMenu(null, sip, new Point());
		// Menu items are indexed by GeoCorrectMode ordinal, and the SIP's starting mode must show
		// as Default.
		assertTrue(((JRadioButtonMenuItem) menu.getItem(GeoCorrectMode.Default.ordinal())).isSelected());
		menu.getItem(GeoCorrectMode.ManualCorrect.ordinal()).doClick();
		// The mode reaches the device as its ordinal written as decimal text.
		assertEquals(String.valueOf(GeoCorrectMode.ManualCorrect.ordinal()), StandIn.device("127.0.0.4").params.get("gcm"));
	}

	@Test
	public void removedChassisAndModeLabelsCanBeShownAgain() {
		GeoCorrectPanelExtension panel = new GeoCorrectPanelExtension();
		int labels = StandIn.all(panel, JLabel.class).size();
		// Showing the chassis label must add exactly one label to the panel.
		panel.showChassisLabel(true);
		assertEquals(labels + 1, StandIn.all(panel, JLabel.class).size());
		// Hiding and then showing the info text must leave the count unchanged, so the label is
		// restored once, neither lost nor doubled.
		panel.showInfoText(false);
		panel.showInfoText(true);
		assertEquals(labels + 1, StandIn.all(panel, JLabel.class).size());
	}
}
