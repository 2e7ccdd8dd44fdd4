/*
 * Exercises the blade reset path of XPortHandler: a reset order for blades 1 and 9 is sent, and
 * blade 1's failure must show in an open XPortControlDialog's status bar and stay there. The order
 * of the calls matters. The chassis must be known for the MAC, and the dialog bound to the handler
 * and registered for chassis 1, before resetBlades runs; it is unregistered afterwards. A second
 * test drives SIPResetConnectionSocket directly against an address with no device and expects a
 * failed answer on its queue.
 */
package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.waitFor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextPane;

import org.junit.Test;

import standin.DeviceStandIn;
import standin.StandIn;
import wellerix.panels.XPortControlDialog;

public class XPortResetTest {
	private static final String MAC = "00:20:4A:12:34:56";

	/** The text of the Reset Control's status bar, which is in the window only while it shows. */
	private static String status(XPortControlDialog control) {
		JTextPane bar = StandIn.find(control, JTextPane.class, 0);
		// The bar is found only while it shows, so an empty string means no status.
		return bar == null ? "" : bar.getText();
	}

	@Test
	public void resetOfBlades1And9ResetsBlade1Only() throws Exception {
		StandIn.start();
		XPortHandler handler = StandIn.handler;
		// resetBlades needs the XPort bound to chassis 1, which discovery sets up in the
		// background.
		assertTrue(waitFor(() -> "1".equals(handler.getChassisIDForXPort(MAC))));
		// blade 1 fails its reset, so its answer shows in the Reset Control's status bar
		DeviceStandIn.Device xport = StandIn.device("127.0.0.30");
		xport.keys.put("failblades", "1");
		XPortControlDialog control = new XPortControlDialog(null, false);
		control.setXPortHandler(handler, MAC, "1");
		handler.addOpenResetControl("1", control);
		// Blades are given as a semicolon-separated list together with the MAC of the XPort that
		// resets them.
		handler.resetBlades("1;9", MAC);
		assertTrue(waitFor(() -> status(control).startsWith("Reset of blade 1 failed")));
		Thread.sleep(1000);
		// Checked again after a second, so the failure text must not be replaced by a later
		// message; the status is also the assertion message.
		assertTrue(status(control), status(control).startsWith("Reset of blade 1 failed"));
		handler.removeOpenResetControl("1");
		control.dispose();
		// The failblades key is restored to the value the other tests expect.
		xport.keys.put("failblades", "8");
	}

	@Test
	public void refusedConnectionAnswersTheBladeAsAFailedReset() throws Exception {
		SIPResetConnectionSocket conn = new SIPResetConnectionSocket("127.0.0.98", MAC);
		LinkedBlockingQueue<XPortAnswer> answers = new LinkedBlockingQueue<>();
		conn.setAnswerQueue(answers);
		// Asks for blade 1's reset. With no connection possible, the socket must still put an
		// answer for device 1 on the queue within ten seconds, naming the missing connection.
		conn.putOrder(1);
		XPortAnswer answer = answers.poll(10, TimeUnit.SECONDS);
		assertEquals(1, answer.deviceID);
		assertTrue(answer.resetFailedMessage, answer.resetFailedMessage.contains("no connection"));
	}
}
