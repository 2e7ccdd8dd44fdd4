package tsx.intelleCal.gui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.all;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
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
import tsx.intelleCal.gui.components.setup.EnableFocusOptim;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupBackFI;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupForeFI;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSelectForeZMax;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSelectForeZMin;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSipConnection;
import tsx.intelleCal.gui.components.state.IntelleCalCalibControls;
import tsx.luts.LutTracking;
import wellerix.TB2_Browser;

/** The IntelleCal window opened from a SIP's menu of the browser against the stand-in's PC. */
public class IntelleCalWindowTest {
	/** The browser, owner of the window; the LUT files it is handed to upload are kept here. */
	static class Browser extends TB2_Browser {
		final List<List<String>> uploads = new CopyOnWriteArrayList<>();

		@Override
		public void uploadLuts(List<String> lutFiles) {
			uploads.add(lutFiles);
		}
	}

	private Browser owner;
	private IntelleCalContentPane<?> pane;

	@Before
	public void startPc() throws Exception {
		StandIn.start();
		StandIn.command("set PnIntelleCalState 0");
		StandIn.command("set PnInOperatorMode false");
		assertTrue(waitFor(() -> !StandIn.pc().isBusy()));
		SwingUtilities.invokeAndWait(() -> owner = new Browser());
	}

	private void open(String mode) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JMenuItem item : all(IntelleCalMenuHandler.instance().getIntelleCalPcMenu(owner, StandIn.sip("127.0.0.2")), JMenuItem.class))
				if (item.getActionCommand().equals(mode))
					item.doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
		pane = IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(StandIn.pc());
		assertTrue(pane instanceof IntelleCalContentPaneWindowLut);
		// connected, and in control mode once the PC has left operator mode
		String grab = mode.equals(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeViewer) ? "Grab Control" : "Release Control";
		assertTrue(waitFor(() -> pane.getCmdPortDeviceInfo().isConnected() && find(pane, JButton.class, 0).getText().equals(grab)));
	}

	@After
	public void close() throws Exception {
		GlobalSettings.setGlobalExpertMode(false);
		StandIn.command("set PnIntelleCalState 0");
		JLabel state = find(find(pane, IntelleCalCalibControls.class, 0), JLabel.class, 0);
		waitFor(() -> state.getText().equals(IntelleCalState.ICS_DISCONNECTED.stateName()));
		JFrame win = pane.getIntelleCalWin();
		pane.quit();
		assertTrue(waitFor(() -> !win.isDisplayable()));
		assertEquals(null, IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(StandIn.pc()));
		SwingUtilities.invokeAndWait(owner::dispose);
	}

	/** Clicks the button once it is enabled. */
	private static void click(AbstractButton button) throws Exception {
		assertTrue(waitFor(button::isEnabled));
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private AbstractButton step(Class<? extends IntelleCalComponent> type) {
		return find(pane, type, 0).getBorderBtn();
	}

	@Test
	public void walksTheSetupAndTheCalibrationAndHandsTheLutFilesToTheBrowser() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl);
		GlobalSettings.setValue(GlobalSettings.SECTION_INTELLECAL, GlobalSettings.ATTR_INTELLECAL_REMEMBER, true);
		GlobalSettings.setValue(GlobalSettings.SECTION_INTELLECAL, GlobalSettings.ATTR_INTELLECAL_LUTS_LOAD, true);
		click(find(find(pane, IntelleCalSetupSipConnection.class, 0), JToggleButton.class, 0));
		click(step(IntelleCalSetupBackFI.class));
		click(step(IntelleCalSetupForeFI.class));
		assertTrue(waitFor(() -> find(pane, IntelleCalSetupForeFI.class, 0).getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		assertEquals("PnIntelleCalState=4", StandIn.command("get PnIntelleCalState"));
		click(step(IntelleCalSetupSelectForeZMax.class));
		click(step(IntelleCalSetupSelectForeZMin.class));

		assertTrue(waitFor(() -> owner.uploads.size() == 1));
		assertEquals("PnIntelleCalState=1", StandIn.command("get PnIntelleCalState"));
		List<String> files = owner.uploads.get(0);
		assertEquals(2, files.size());
		assertTrue(files.get(0).endsWith(".tlut@127.0.0.2"));
		String path = files.get(0).substring(0, files.get(0).indexOf('@'));
		new LutTracking(false).loadFile(path, false);
		new File(path).delete();
	}

	@Test
	public void expertModeShowsTheInvertedRigAndLeavingItLocksTheStepsNotReachedYet() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl);
		IntelleCalSetupSelectForeZMin foreMinZ = find(pane, IntelleCalSetupSelectForeZMin.class, 0);
		StandIn.command("set PnIntelleCalState 4");
		IntelleCalSetupForeFI foreFI = find(pane, IntelleCalSetupForeFI.class, 0);
		assertTrue(waitFor(() -> foreFI.getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		GlobalSettings.setGlobalExpertMode(true);
		assertTrue(foreMinZ.getBorderBtn().isEnabled());
		assertTrue(find(pane, EnableFocusOptim.class, 0).isVisible());
		GlobalSettings.setGlobalExpertMode(false);
		assertFalse(foreMinZ.getBorderBtn().isEnabled());
		assertFalse(find(pane, EnableFocusOptim.class, 0).isVisible());
	}

	@Test
	public void viewerFollowsAnotherClientAndGrabsControl() throws Exception {
		open(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeViewer);
		StandIn.command("set PnSipAddress 127.0.0.2");
		JButton grab = find(pane, JButton.class, 0);
		assertEquals("Grab Control", grab.getText());
		click(grab);
		click(step(IntelleCalSetupBackFI.class));
		assertTrue(waitFor(() -> find(pane, IntelleCalSetupBackFI.class, 0).getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		assertEquals("PnIntelleCalState=3", StandIn.command("get PnIntelleCalState"));
	}
}
