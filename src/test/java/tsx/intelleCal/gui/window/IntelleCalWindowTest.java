/*
 * Opens the IntelleCal window from a browser's PC menu against StandIn's PC and drives it through
 * viewer and control mode, the setup steps, expert mode and the hand-off of LUT files. Each test
 * starts with the PC in IntelleCal state 0, out of operator mode and not busy. open clicks the
 * menu item for a mode and waits until the pane is connected and its first button shows the
 * expected label. Changes go through StandIn.command or Swing calls on the event thread and are
 * checked by polling, and close undoes expert mode, resets the PC, quits the pane and disposes the
 * browser.
 */
package tsx.intelleCal.gui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.all;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.gui.components.RailControlColored;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zennotra.tb2basics.GlobalSettings;

import standin.StandIn;
import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.intelleCal.gui.browser.CmdPortBrowserMenu;
import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupBackFI;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupForeFI;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupInvertedRig;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSelectForeZMax;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSelectForeZMin;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSipConnection;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupZoomMatchNodes;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupZoomTrackNodes;
import tsx.intelleCal.gui.components.state.IntelleCalCalibControls;
import tsx.luts.LutTracking;
import wellerix.TB2_Browser;

/** The IntelleCal window opened from a SIP's menu of the browser against the stand-in's PC. */
public class IntelleCalWindowTest {
	/** The browser, owner of the window; the LUT files it is handed to upload are kept here. */
	static class Browser extends TB2_Browser {
		/**
		 * The test thread polls this list while the window adds to it, hence a copy-on-write list.
		 */
		final List<List<String>> uploads = new CopyOnWriteArrayList<>();

		@Override
		public void uploadLuts(List<String> lutFiles) {
			// Records the files instead of uploading them.
			uploads.add(lutFiles);
		}
	}

	private Browser owner;
	private IntelleCalContentPane<?> pane;
	/** Where the window was first placed, before its first layout. */
	private int firstY;

	@Before
	public void startPc() throws Exception {
		StandIn.start();
		// Resets state that a previous test may have left on the PC.
		StandIn.command("set PnIntelleCalState 0");
		StandIn.command("set PnInOperatorMode false");
		// A window from a previous test may still hold the PC.
		assertTrue(waitFor(() -> !StandIn.pc().isBusy()));
		SwingUtilities.invokeAndWait(() -> owner = new Browser());
	}

	private void open(String mode) throws Exception {
		open(mode, StandIn.sip("127.0.0.2"));
	}

	private void open(String mode, BettyDeviceDescriptor sip) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Clicks each item of the PC menu whose action command is the requested mode.
			for (JMenuItem item : all(IntelleCalMenuHandler.instance().getIntelleCalPcMenu(owner, sip), JMenuItem.class))
				if (item.getActionCommand().equals(mode))
					item.doClick();
			// This is read in the same event-thread task as the click, before any layout queued by
			// opening the window can run.
			firstY = IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(StandIn.pc()).getIntelleCalWin().getY();
		});
		// An empty task flushes the events queued while opening, so the window has laid out before
		// the test goes on.
		SwingUtilities.invokeAndWait(() -> {});
		// The menu handler keeps the pane of the window that holds the PC.
		pane = IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(StandIn.pc());
		assertTrue(pane instanceof IntelleCalContentPaneWindowLut);
		// connected, and in control mode once the PC has left operator mode
		String grab = mode.equals(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeViewer) ? "Grab Control" : "Release Control";
		// Viewer mode shows Grab Control on the first button, and control mode shows Release
		// Control.
		assertTrue(waitFor(() -> pane.getCmdPortDeviceInfo().isConnected() && find(pane, JButton.class, 0).getText().equals(grab)));
	}

	@After
	public void close() throws Exception {
		// Expert mode is global and would otherwise carry over into the next test.
		GlobalSettings.setGlobalExpertMode(false);
		StandIn.command("set PnIntelleCalState 0");
		// The first label of the calibration controls shows the state name.
		JLabel state = find(find(pane, IntelleCalCalibControls.class, 0), JLabel.class, 0);
		// The result of this wait is not asserted; the pane is quit either way.
		waitFor(() -> state.getText().equals(IntelleCalState.ICS_DISCONNECTED.stateName()));
		JFrame win = pane.getIntelleCalWin();
		pane.quit();
		assertTrue(waitFor(() -> !win.isDisplayable()));
		// Once the pane has quit, the handler holds no pane for the PC, so the next test can open
		// a new one.
		assertEquals(null, IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(StandIn.pc()));
		SwingUtilities.invokeAndWait(owner::dispose);
	}

	/** Clicks the button once it is enabled. */
	private static void click(AbstractButton button) throws Exception {
		// Steps are enabled asynchronously as the PC answers, so an immediate click could hit a
		// disabled button.
		assertTrue(waitFor(button::isEnabled));
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private AbstractButton step(Class<? extends IntelleCalComponent> type) {
		// Each setup step is started through the button on its border.
		return find(pane, type, 0).getBorderBtn();
	}

	@Test
	public void walksTheSetupAndTheCalibrationAndHandsTheLutFilesToTheBrowser() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl);
		// With LUT loading on, finishing the steps below ends in a call to uploadLuts.
		GlobalSettings.setValue(GlobalSettings.SECTION_INTELLECAL, GlobalSettings.ATTR_INTELLECAL_REMEMBER, true);
		GlobalSettings.setValue(GlobalSettings.SECTION_INTELLECAL, GlobalSettings.ATTR_INTELLECAL_LUTS_LOAD, true);
		// The SIP connection step is started through a toggle button, not a border button.
		click(find(find(pane, IntelleCalSetupSipConnection.class, 0), JToggleButton.class, 0));
		click(step(IntelleCalSetupBackFI.class));
		click(step(IntelleCalSetupForeFI.class));
		assertTrue(waitFor(() -> find(pane, IntelleCalSetupForeFI.class, 0).getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		// This is the state the PC reports once both FI steps are done.
		assertEquals("PnIntelleCalState=4", StandIn.command("get PnIntelleCalState"));
		click(step(IntelleCalSetupSelectForeZMax.class));
		click(step(IntelleCalSetupSelectForeZMin.class));

		// Selecting the last step ends the calibration, which hands the browser one list of two
		// files.
		assertTrue(waitFor(() -> owner.uploads.size() == 1));
		assertEquals("PnIntelleCalState=1", StandIn.command("get PnIntelleCalState"));
		List<String> files = owner.uploads.get(0);
		assertEquals(2, files.size());
		// Each entry is a file path followed by '@' and the target SIP.
		assertTrue(files.get(0).endsWith(".tlut@127.0.0.2"));
		String path = files.get(0).substring(0, files.get(0).indexOf('@'));
		// Loading the file shows it is a readable tracking LUT before it is deleted.
		new LutTracking(false).loadFile(path, false);
		new File(path).delete();
	}

	@Test
	public void expertModeShowsTheInvertedRigAndLeavingItLocksTheStepsNotReachedYet() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl);
		IntelleCalSetupSelectForeZMin foreMinZ = find(pane, IntelleCalSetupSelectForeZMin.class, 0);
		// The state is set on the PC and not by clicking, and the window follows it.
		StandIn.command("set PnIntelleCalState 4");
		IntelleCalSetupForeFI foreFI = find(pane, IntelleCalSetupForeFI.class, 0);
		assertTrue(waitFor(() -> foreFI.getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		GlobalSettings.setGlobalExpertMode(true);
		// This is checked without waiting, so switching expert mode updates the window at once.
		assertTrue(foreMinZ.getBorderBtn().isEnabled());
		assertTrue(find(pane, IntelleCalSetupInvertedRig.class, 0).isVisible());
		GlobalSettings.setGlobalExpertMode(false);
		// Leaving expert mode locks the ZMin step again, because the setup has not reached it.
		assertFalse(foreMinZ.getBorderBtn().isEnabled());
		assertFalse(find(pane, IntelleCalSetupInvertedRig.class, 0).isVisible());
	}

	@Test
	public void aSecondWindowOpenedInExpertModeShowsTheInvertedRig() throws Exception {
		// Expert mode is on before either window is built.
		GlobalSettings.setGlobalExpertMode(true);
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl);
		JFrame first = pane.getIntelleCalWin();
		pane.quit();
		// The second window can take the PC only once the first window has released it.
		assertTrue(waitFor(() -> !first.isDisplayable() && !StandIn.pc().isBusy()));
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl);
		// A window built while expert mode is already on shows the inverted rig without any
		// switch.
		assertTrue(find(pane, IntelleCalSetupInvertedRig.class, 0).isVisible());
	}

	@Test
	public void viewerFollowsAnotherClientAndGrabsControl() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeViewer);
		// Setting the SIP address on the PC makes another client appear to hold it, and the viewer
		// follows that client.
		StandIn.command("set PnSipAddress 127.0.0.2");
		JButton grab = find(pane, JButton.class, 0);
		assertEquals("Grab Control", grab.getText());
		// Grabbing control lets the viewer run steps itself.
		click(grab);
		click(step(IntelleCalSetupBackFI.class));
		assertTrue(waitFor(() -> find(pane, IntelleCalSetupBackFI.class, 0).getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		// With the back FI step done, the PC reports state 3.
		assertEquals("PnIntelleCalState=3", StandIn.command("get PnIntelleCalState"));
	}

	@Test
	public void windowOpenedFromAMenuWithoutSipLaysOutAndIsOfferedAgain() throws Exception {
		// No SIP is given, as when the menu has none.
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl, null);
		// The opened window makes the PC busy.
		assertTrue(waitFor(() -> StandIn.pc().isBusy()));
		SwingUtilities.invokeAndWait(() -> {
			// The menu without a SIP offers, as its second item, to show the window that is
			// already open for the PC.
			assertEquals("Show 127.0.0.1", find(IntelleCalMenuHandler.instance().getIntelleCalPcMenu(owner, null), JMenuItem.class, 1).getText());
			// The menu of a SIP has no submenu for the busy PC.
			assertEquals(null, find(IntelleCalMenuHandler.instance().getIntelleCalPcMenu(owner, StandIn.sip("127.0.0.2")), JMenu.class, 0));
		});
	}

	@Test
	public void viewerStaysPutWhenThePcGoesToOperatorModeAndGrabsControl() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeViewer);
		// The PC enters operator mode while the viewer is open.
		StandIn.command("set PnInOperatorMode true");
		StandIn.command("set PnSipAddress 127.0.0.2");
		click(find(pane, JButton.class, 0));
		// back where it was first placed once in control mode
		assertTrue(waitFor(() -> find(pane, JButton.class, 0).getText().equals("Release Control") && pane.getIntelleCalWin().getY() == firstY));
	}

	@Test
	public void viewerSendsNoFocusOfTheForeground() throws Exception {
		// The PC holds 100 before the window opens, so any change to it could only come from the
		// step.
		StandIn.command("set PnForeFocus 100");
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeViewer);
		// This step lives outside the window; it is wired to the pane's connection and put in
		// viewer mode.
		IntelleCalSetupForeFI foreFI = new IntelleCalSetupForeFI(new ButtonGroup());
		foreFI.setCmdPortDeviceInfo(pane.getCmdPortDeviceInfo());
		foreFI.setGuiMode(IntelleCalContentPane.GuiMode.ViewerMode);
		SwingUtilities.invokeAndWait(() -> {
			foreFI.setEditable(true);
			foreFI.enableInnerComps(true);
			// Editing the rail in viewer mode must send nothing to the PC.
			find(foreFI, RailControlColored.class, 0).setValue(1234);
		});
		Map<String, String> values = pane.getCmdPortDeviceInfo().getHandler().getValueMap();
		// The answer to this Get marks that any command sent earlier on the same connection has
		// had time to reach the PC.
		pane.getCmdPortDeviceInfo().getHandler().send(CmdPortCmdType.Get, "PnForeFocus", null);
		assertTrue(waitFor(() -> values.get("PnForeFocus") != null));
		foreFI.quit();
		// The PC still holds 100 and not the 1234 entered in the step.
		assertEquals("PnForeFocus=100", StandIn.command("get PnForeFocus"));
	}

	@Test
	public void nodeCountsReportedEmptyStillTakeTheUsersEdits() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl);
		Map<String, String> values = pane.getCmdPortDeviceInfo().getHandler().getValueMap();
		// the answer comes after the PC has taken the window's watches
		StandIn.command("set PnStandaloneZoomNodes 5");
		pane.getCmdPortDeviceInfo().getHandler().send(CmdPortCmdType.Get, "PnStandaloneZoomNodes", null);
		assertTrue(waitFor(() -> "5".equals(values.get("PnStandaloneZoomNodes"))));
		// A set with no value leaves both parameters empty on the PC.
		StandIn.command("set PnTrackingNodes");
		StandIn.command("set PnStandaloneZoomNodes");
		// Both empty answers have reached the window's value map.
		assertTrue(waitFor(() -> "".equals(values.get("PnTrackingNodes")) && "".equals(values.get("PnStandaloneZoomNodes"))));
		// The spinner takes a double, yet the PC receives the integer text 8.
		SwingUtilities.invokeAndWait(() -> find(find(pane, IntelleCalSetupZoomTrackNodes.class, 0), JSpinner.class, 0).setValue(8d));
		assertTrue(waitFor(() -> "8".equals(values.get("PnTrackingNodes"))));
		// The match nodes spinner is enabled only once its step has been started.
		click(find(pane, IntelleCalSetupZoomMatchNodes.class, 0).getBorderBtn());
		JSpinner match = find(find(pane, IntelleCalSetupZoomMatchNodes.class, 0), JSpinner.class, 0);
		assertTrue(waitFor(match::isEnabled));
		SwingUtilities.invokeAndWait(() -> match.setValue(12d));
		assertTrue(waitFor(() -> "12".equals(values.get("PnStandaloneZoomNodes"))));
	}
}
