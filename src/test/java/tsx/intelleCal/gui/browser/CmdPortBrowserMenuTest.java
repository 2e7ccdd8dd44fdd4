/*
 * Checks the PC submenus that CmdPortBrowserMenu builds from the IntelleCal PCs it finds: a free
 * PC offers viewer and control mode, and a busy one offers viewer mode only. pcMenu builds a fresh
 * menu on every call, so each poll of waitFor sees the browser's current findings.
 */
package tsx.intelleCal.gui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.waitFor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

import standin.StandIn;
import tsx.intelleCal.data.CmdPortDeviceInfo;

/** The "IntelleCal ..." menu of a SIP: the IntelleCal PCs the CmdPortBrowser finds. */
public class CmdPortBrowserMenuTest {

	private static List<String> items(JMenu pc) {
		// Collects the texts of the submenu's items in menu order.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < pc.getItemCount(); i++)
			l.add(((JMenuItem) pc.getItem(i)).getText());
		return l;
	}

	/**
	 * Returns the submenu whose tooltip names the given TCP port after a colon, or null while none
	 * has been found yet.
	 */
	private static JMenu pcMenu(String tcpPort) {
		CmdPortBrowserMenu menu = new CmdPortBrowserMenu("IntelleCal ...", false, null, e -> {});
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) instanceof CmdPortBrowserMenu.CmdPortMenu && menu.getItem(i).getToolTipText().contains(":" + tcpPort))
				return (JMenu) menu.getItem(i);
		return null;
	}

	@Test
	public void findsThePcAndOffersABusyOneForViewingOnly() throws Exception {
		StandIn.start();
		// The TCP port of the first IntelleCal PC in StandIn's configuration picks out its submenu
		// among any others.
		String port = StandIn.cfg.getProperty("intellecal.1.tcpport");
		assertTrue(waitFor(() -> pcMenu(port) != null && items(pcMenu(port)).size() == 2));
		assertEquals("127.0.0.1", pcMenu(port).getText());
		assertEquals(List.of("-> Viewer Mode", "-> Control Mode"), items(pcMenu(port)));

		CmdPortDeviceInfo user = new CmdPortDeviceInfo(StandIn.pc());
		// A started CmdPortDeviceInfo takes the PC, which then reports itself busy.
		user.start();
		try {
			assertTrue(waitFor(() -> pcMenu(port).getToolTipText().endsWith("(busy)")));
			assertEquals(List.of("-> Viewer Mode"), items(pcMenu(port)));
		} finally {
			// Releases the PC so that later tests find it free.
			user.quit();
		}
	}
}
