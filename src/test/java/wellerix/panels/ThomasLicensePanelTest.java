/*
 * Checks the license request against a refusing server and against a port where no server answers.
 */
package wellerix.panels;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.Test;

import standin.StandIn;

public class ThomasLicensePanelTest {

	@Test
	public void theLicenseServerRefuses() throws Exception {
		StandIn.start();
		// The port comes from the license.port property in StandIn.cfg.
		ThomasLicensePanel panel = new ThomasLicensePanel(Arrays.asList("127.0.0.2"), "127.0.0.1", Integer.parseInt(StandIn.cfg.getProperty("license.port")));
		panel.setUser("tester");
		StandIn.find(panel, JTextField.class, 1).setText("no port"); // the panel keeps the port it was given
		String answer = panel.requestLicense("127.0.0.2");
		// A refusal answer starts with DENIED and ends with the IP asked for.
		assertTrue(answer, answer.startsWith("DENIED") && answer.endsWith("127.0.0.2"));
	}

	@Test
	public void saysSoWhenNoServerAnswers() throws Exception {
		// StandIn.freePort supplies the port, and the test expects no server to answer on it.
		ThomasLicensePanel panel = new ThomasLicensePanel(Arrays.asList("127.0.0.2"), "127.0.0.1", StandIn.freePort());
		assertTrue(panel.requestLicense("127.0.0.2").startsWith("license server not reached"));
	}
}
