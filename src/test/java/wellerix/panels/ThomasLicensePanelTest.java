package wellerix.panels;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

import standin.LicenseServer;

public class ThomasLicensePanelTest {

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void theLicenseServerRefuses() throws Exception {
		Properties cfg = new Properties();
		int port = freePort();
		cfg.setProperty("license.port", String.valueOf(port));
		LicenseServer.start(cfg);
		ThomasLicensePanel panel = new ThomasLicensePanel(Arrays.asList("127.0.0.2"), "127.0.0.1", port);
		panel.setUser("tester");
		String answer = panel.requestLicense("127.0.0.2");
		assertTrue(answer, answer.startsWith("DENIED") && answer.endsWith("127.0.0.2"));
	}

	@Test
	public void saysSoWhenNoServerAnswers() throws Exception {
		ThomasLicensePanel panel = new ThomasLicensePanel(Arrays.asList("127.0.0.2"), "127.0.0.1", freePort());
		assertTrue(panel.requestLicense("127.0.0.2").startsWith("license server not reached"));
	}
}
