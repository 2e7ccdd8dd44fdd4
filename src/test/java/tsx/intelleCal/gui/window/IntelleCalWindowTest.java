package tsx.intelleCal.gui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.NetworkStandIn.find;
import static standin.NetworkStandIn.waitFor;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.interfaces.LutUploader;

import standin.NetworkStandIn;
import tsx.intelleCal.IntelleCalTestPc;
import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.intelleCal.gui.browser.CmdPortBrowserMenu;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupBackFI;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupForeFI;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSelectForeZMin;
import tsx.luts.LutTracking;

/** The IntelleCal window opened from a SIP's menu in control mode against the stand-in's PC. */
public class IntelleCalWindowTest {
	/** The owner of the window, as the browser is: it gets the LUT files to upload. */
	static class Owner extends JFrame implements LutUploader {
		final List<List<String>> uploads = new CopyOnWriteArrayList<>();

		@Override
		public Window getWindow() {
			return this;
		}

		@Override
		public void uploadLuts(List<String> lutFiles) {
			uploads.add(lutFiles);
		}
	}

	private final Owner owner = new Owner();
	private BettyDeviceDescriptor sip;
	private IntelleCalContentPane<?> pane;

	@Before
	public void open() throws Exception {
		IntelleCalTestPc.start();
		sip = NetworkStandIn.sip("127.0.0.2");
		IntelleCalTestPc.command("set PnIntelleCalState 0");
		assertTrue(waitFor(() -> !IntelleCalTestPc.pc().isBusy()));
		SwingUtilities.invokeAndWait(() -> {
			JMenu menu = IntelleCalMenuHandler.instance().getIntelleCalPcMenu(owner, sip);
			for (JMenuItem item : subItems(menu))
				if (item.getActionCommand().equals(CmdPortBrowserMenu.ActionOpenIntelleCalWinModeControl))
					item.doClick();
		});
		pane = IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(IntelleCalTestPc.pc());
		assertTrue(pane instanceof IntelleCalContentPaneLut);
		assertTrue(waitFor(() -> pane.getCmdPortDeviceInfo().isConnected() && find(pane, IntelleCalSetupBackFI.class, 0) != null));
	}

	@After
	public void close() throws Exception {
		GlobalSettings.setGlobalExpertMode(false);
		IntelleCalTestPc.command("set PnIntelleCalState 0");
		waitFor(() -> !find(pane, IntelleCalSetupBackFI.class, 0).getBorderBtn().isEnabled());
		JFrame win = pane.getIntelleCalWin();
		pane.quit();
		assertTrue(waitFor(() -> !win.isDisplayable()));
		assertEquals(null, IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(IntelleCalTestPc.pc()));
	}

	private static List<JMenuItem> subItems(JMenu menu) {
		List<JMenuItem> items = new CopyOnWriteArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) instanceof JMenu && ((JMenu) menu.getItem(i)).getText().equals(IntelleCalTestPc.IP))
				for (int j = 0; j < ((JMenu) menu.getItem(i)).getItemCount(); j++)
					items.add(((JMenu) menu.getItem(i)).getItem(j));
		return items;
	}

	@Test
	public void walksTheStepsAndHandsReadyLutFilesToTheOwner() throws Exception {
		IntelleCalSetupBackFI backFI = find(pane, IntelleCalSetupBackFI.class, 0);
		IntelleCalTestPc.command("set PnIntelleCalState 2");
		assertTrue(waitFor(() -> backFI.getBorderBtn().isEnabled()));

		SwingUtilities.invokeAndWait(() -> backFI.getBorderBtn().doClick());
		assertTrue(waitFor(() -> backFI.getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		assertEquals("PnIntelleCalState=3", IntelleCalTestPc.command("get PnIntelleCalState"));

		GlobalSettings.setValue("[intelleCalPreferences]", "remember", true);
		GlobalSettings.setValue("[intelleCalPreferences]", "upload", true);
		IntelleCalTestPc.command("doTrigger PnTriggerLutFilesReady 1");
		assertTrue(waitFor(() -> owner.uploads.size() == 1));
		List<String> files = owner.uploads.get(0);
		assertEquals(2, files.size());
		assertTrue(files.get(0).endsWith(".tlut@127.0.0.2"));
		String path = files.get(0).substring(0, files.get(0).indexOf('@'));
		new LutTracking(false).loadFile(path, false);
		new File(path).delete();
	}

	@Test
	public void leavingExpertModeLocksTheStepsNotReachedYet() throws Exception {
		IntelleCalSetupSelectForeZMin foreMinZ = find(pane, IntelleCalSetupSelectForeZMin.class, 0);
		IntelleCalTestPc.command("set PnIntelleCalState 4");
		IntelleCalSetupForeFI foreFI = find(pane, IntelleCalSetupForeFI.class, 0);
		assertTrue(waitFor(() -> foreFI.getSetupStepState() == IntelleCalSetupGroupSteps.SetupStepState.Done));
		GlobalSettings.setGlobalExpertMode(true);
		assertTrue(foreMinZ.getBorderBtn().isEnabled());
		GlobalSettings.setGlobalExpertMode(false);
		assertFalse(foreMinZ.getBorderBtn().isEnabled());
	}
}
