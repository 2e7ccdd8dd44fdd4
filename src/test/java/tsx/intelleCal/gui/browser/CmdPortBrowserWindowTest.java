/*
 * Opens the command-port browser through the IntelleCal menu handler, finds the row of StandIn's
 * PC, and uses that row to open a command line window, send a Get and read the answer in the
 * window's log. Windows are looked up among all frames and driven on the event thread, and waitFor
 * polls for whatever arrives asynchronously. The second test checks that a row's hash depends on
 * its device and not on its index.
 */
package tsx.intelleCal.gui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.all;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandIn;
import tsx.intelleCal.data.IntelleCalMenuHandler;

/** The IntelleCal device browser lists the stand-in's PC; its row opens the command line. */
public class CmdPortBrowserWindowTest {

	/**
	 * Returns the first showing frame of the given type, or null if there is none.
	 */
	private static <T extends Frame> T showing(Class<T> type) {
		for (Frame f : Frame.getFrames())
			if (type.isInstance(f) && f.isShowing())
				return type.cast(f);
		return null;
	}

	@Test
	public void rowOpensACommandLineThatShowsTheAnswer() throws Exception {
		StandIn.start();
		// Seeds the value that the command line asks for later.
		StandIn.command("set PnBackFocus 1234");
		// Fires the menu item's listener directly, as a click would, on the event thread.
		SwingUtilities.invokeAndWait(() -> IntelleCalMenuHandler.instance().getIntelleBrowserItem(null)
				.getActionListeners()[0].actionPerformed(new ActionEvent(this, 0, CmdPortBrowserMenu.ActionOpenCmdPortBrowser)));
		CmdPortBrowseTest browser = showing(CmdPortBrowseTest.class);
		// A one-element array lets the lambda hand the found row back.
		CmdPortBrowseRow[] row = new CmdPortBrowseRow[1];
		assertTrue(waitFor(() -> {
			for (CmdPortBrowseRow r : all(browser, CmdPortBrowseRow.class))
				if (r.getDescriptor().equals(StandIn.pc()))
					row[0] = r;
			return row[0] != null;
		}));

		SwingUtilities.invokeAndWait(() -> find(row[0], JToggleButton.class, 0).doClick());
		// The click opens the window on the event thread, so the window is showing as soon as
		// invokeAndWait returns.
		CmdPortCmdLineTester cmdLine = showing(CmdPortCmdLineTester.class);
		assertTrue(waitFor(() -> cmdLine.getTitle().contains("127.0.0.1")));
		SwingUtilities.invokeAndWait(() -> {
			find(cmdLine.getContentPane(), JComboBox.class, 0).setSelectedItem(CmdPortCmdType.Get);
			find(cmdLine.getContentPane(), JTextField.class, 0).setText("PnBackFocus");
			StandIn.button(cmdLine.getContentPane(), "Send").doClick();
		});
		JTextArea log = find(cmdLine.getContentPane(), JTextArea.class, 0);
		// The answer is logged after a leading "<" as name = value.
		assertTrue(waitFor(() -> log.getText().contains("< PnBackFocus = 1234")));

		SwingUtilities.invokeAndWait(browser::dispose);
		// Disposing the browser also closes the command line window it opened.
		assertTrue(waitFor(() -> !cmdLine.isShowing()));
	}

	@Test
	public void rowsOfOneDeviceHashAlikeWhateverTheirIndex() {
		CmdPortDeviceDescriptor pc = new CmdPortDeviceDescriptor("127.0.0.1", Map.of("tcpport", "30761"));
		CmdPortBrowseRow row = new CmdPortBrowseRow(1, pc);
		Set<CmdPortBrowseRow> rows = new HashSet<>(Set.of(row));
		// Changing the index after insertion must not lose the row in the set.
		row.setRowIndex(2);
		assertTrue(rows.contains(row));
		assertEquals(row.hashCode(), new CmdPortBrowseRow(3, pc).hashCode());
	}
}
