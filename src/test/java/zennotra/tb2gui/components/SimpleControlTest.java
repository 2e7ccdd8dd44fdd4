/*
 * Checks that a SimpleControl sends its value to the device over one shared Socket_Connect, read
 * back through the device's params map. A slider drag sends the raw value. A typed number goes out
 * divided by the scale, and text that is no number restores the field from the slider.
 */
package zennotra.tb2gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;
import zennotra.tb2basics.Socket_Connect;

public class SimpleControlTest {
	private static final String SIP = "127.0.0.4";
	/**
	 * The live params map of the device at SIP, read by every test.
	 */
	private static Map<String, String> params;
	private static Socket_Connect sc;

	@BeforeClass
	public static void connect() throws Exception {
		StandIn.start();
		params = StandIn.device(SIP).params;
		sc = new Socket_Connect(SIP);
		// The tests are not run against a socket that failed to connect.
		assertTrue(sc.connect());
	}

	@Test
	public void draggedSliderValueReachesTheSip() throws Exception {
		// With a scale of 1, slider position 42 is sent as "42".
		SimpleControl control = new SimpleControl("hpv", -100, 100, 1);
		control.setSc(sc);
		JSlider slider = StandIn.find(control, JSlider.class, 0);
		slider.setValue(42);
		// The drag is a synthetic left-button event dispatched straight to the slider.
		slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false));
		assertTrue(StandIn.waitFor(() -> "42".equals(params.get("hpv"))));
	}

	@Test
	public void typedValueIsSentScaled() throws Exception {
		// A scale of 100 shows the range 0 to 1000 as 0 to 10.
		SimpleControl control = new SimpleControl("vpr", 0, 1000, 100);
		control.setSc(sc);
		JTextField field = StandIn.find(control, JTextField.class, 0);
		field.setText("2.567");
		pressEnter(field);
		// The typed 2.567 arrives as 2.56, so the third decimal is dropped at a scale of 100.
		assertTrue(StandIn.waitFor(() -> "2.56".equals(params.get("vpr"))));
		// text that is no number gives back the slider's value, scaled as shown
		field.setText("five");
		pressEnter(field);
		// The expected text uses the default locale, as the field is expected to do.
		assertEquals(String.format("%.3f", 2.56), field.getText());
	}

	/**
	 * Enter is delivered by calling each key listener directly, without the event queue.
	 */
	private static void pressEnter(JTextField field) {
		for (KeyListener l : field.getKeyListeners())
			l.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
	}
}
