package tsx.intelleCal.gui.browser;

import static org.junit.Assert.assertTrue;
import static standin.NetworkStandIn.find;
import static standin.NetworkStandIn.waitFor;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import tsx.intelleCal.IntelleCalTestPc;
import tsx.intelleCal.data.IntelleCalMenuHandler;

/** The IntelleCal device browser lists the stand-in's PC; its row opens the command line. */
public class CmdPortBrowserWindowTest {

	@Test
	public void rowOpensACommandLineThatShowsTheAnswer() throws Exception {
		IntelleCalTestPc.start();
		IntelleCalTestPc.command("set PnBackFocus 1234");
		SwingUtilities.invokeAndWait(() -> IntelleCalMenuHandler.instance().getIntelleBrowserItem(null)
				.getActionListeners()[0].actionPerformed(new ActionEvent(this, 0, CmdPortBrowserMenu.ActionOpenCmdPortBrowser)));
		CmdPortBrowseTest browser = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof CmdPortBrowseTest && f.isShowing())
				browser = (CmdPortBrowseTest) f;
		CmdPortBrowseRow row = findRow(browser);
		assertTrue(row != null);

		SwingUtilities.invokeAndWait(() -> find(row, JToggleButton.class, 0).doClick());
		CmdPortCmdLineTester tester = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof CmdPortCmdLineTester && f.isShowing())
				tester = (CmdPortCmdLineTester) f;
		CmdPortCmdLineTester cmdLine = tester;
		assertTrue(waitFor(() -> cmdLine.getTitle().contains(IntelleCalTestPc.IP)));
		SwingUtilities.invokeAndWait(() -> {
			find(cmdLine.getContentPane(), JComboBox.class, 0).setSelectedItem(CmdPortCmdType.Get);
			find(cmdLine.getContentPane(), JTextField.class, 0).setText("PnBackFocus");
			for (int i = 0; find(cmdLine.getContentPane(), JButton.class, i) != null; i++)
				if ("Send".equals(find(cmdLine.getContentPane(), JButton.class, i).getText()))
					find(cmdLine.getContentPane(), JButton.class, i).doClick();
		});
		JTextArea log = find(cmdLine.getContentPane(), JTextArea.class, 0);
		assertTrue(waitFor(() -> log.getText().contains("< PnBackFocus = 1234")));

		CmdPortBrowseTest win = browser;
		SwingUtilities.invokeAndWait(() -> win.dispose());
		assertTrue(waitFor(() -> !cmdLine.isShowing()));
	}

	private static CmdPortBrowseRow findRow(CmdPortBrowseTest browser) throws InterruptedException {
		CmdPortBrowseRow[] row = new CmdPortBrowseRow[1];
		waitFor(() -> {
			for (int i = 0; find(browser, CmdPortBrowseRow.class, i) != null; i++) {
				CmdPortBrowseRow r = find(browser, CmdPortBrowseRow.class, i);
				if (r.getDescriptor().equals(IntelleCalTestPc.pc()))
					row[0] = r;
			}
			return row[0] != null;
		});
		return row[0];
	}
}
