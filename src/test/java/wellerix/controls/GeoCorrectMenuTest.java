package wellerix.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.defs.GeoCorrectMode;

import java.awt.Point;

import javax.swing.JRadioButtonMenuItem;

import org.junit.Test;

import standin.StandIn;

public class GeoCorrectMenuTest {

	@Test
	public void choosingAModeSendsItToTheSip() throws Exception {
		StandIn.start();
		TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor) StandIn.sip("127.0.0.4");
		GeoCorrectMenu menu = new GeoCorrectMenu(null, sip, new Point());
		assertTrue(((JRadioButtonMenuItem) menu.getItem(GeoCorrectMode.Default.ordinal())).isSelected());
		menu.getItem(GeoCorrectMode.ManualCorrect.ordinal()).doClick();
		assertEquals(String.valueOf(GeoCorrectMode.ManualCorrect.ordinal()), StandIn.device("127.0.0.4").params.get("gcm"));
	}
}
