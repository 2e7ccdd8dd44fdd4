/*
 * A Swing panel that runs one device's calibration GUI inside its own window and switches it
 * between a read-only viewer layout and a control layout. The constructors or setters supply the
 * window first and the CmdPortDeviceInfo second, because the deferred wiring in
 * applyCmdPortDeviceInfo retitles and resizes that window. propertyChange is the single entry
 * point for device events: "state" values update the connection icon, the LUT-ready trigger starts
 * a background thread that asks for settings, loads LUT files and hands them to the subclass
 * through doRemoteAction, and menu bar events open settings or quit. The protected createRemote*
 * helpers turn loaded LUTs into "path@ip" strings for subclasses. The shutdown sequence runs once,
 * guarded by an atomic flag.
 */
package tsx.intelleCal.gui.window;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.ComponentTitledBorder;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.interfaces.RemoteAction;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.intelleCal.gui.components.defs.Colors;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupPanel;
import tsx.intelleCal.gui.helpers.BinaryClientLoader;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.IntelleCalSetupStateHandler;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;
import tsx.utility.RigCtrlPresetStorage;

/**
 * The Class that represents the actual IntelleCal GUI.
 * <p>
 * It can be opened as:
 * <p>
 * a component to merge with other GUI's (use the default constructor and use the setters to bring in class objects)<br>
 * or<br>
 * a stand alone GUI (use the constructor with parameters)
 * <p>
 * The propertyChange method handles connection state changes, LUT-files-ready triggers and menu bar actions.
 * <p>
 * @see PropertyChangeListener
 * @see PropertyChangeEvent
 *
 */
@SuppressWarnings("javadoc")
public abstract class IntelleCalContentPane<W extends RemoteAction> extends javax.swing.JPanel implements Shutdown, PropertyChangeListener
{
  /**
   * ViewerMode and ControlMode are passed to the setup state handler, and propertyChange drops
   * LUT-ready triggers while the mode is ViewerMode.
   */
  public enum GuiMode
  {
  	ViewerMode,
  	ControlMode;
  }
  
  /**
   * sizeOperator is the control-mode height and sizeViewer the viewer-mode height; their heights
   * differ by 490, and resizeWindow moves the window by half of that (245) on each switch.
   */
  private final static Dimension  sizeOperator      = new Dimension(560, 780);
  private final static Dimension  sizeViewer        = new Dimension(560, 290);
  private final static String     WinTitleExtViewer     = "IntelleCal Control - <Viewer Mode>";
  private final static String     WinTitleExtMotorControl     = "IntelleCal Control - <Control Mode>";
  
  private final static String     GrabControl       = "Grab Control";
  private final static String     GrabControlTtip   = "<html>Try to gain control over IntelleCal<br>(use with care)</html>";
  private final static String     ReleaseControl    = "Release Control";
  private final static String     ReleaseControlTtip= "<html>Allow others to grab control</html>";
  
  /**
   * One key serves three purposes: the device watch trigger, the value-map listener and the
   * "notSet" marker that means no LUT load is pending.
   */
  protected final static String     LutFilesReady     = CmdPortKnownCmdKeysIntelleCal.PnTriggerLutFilesReady.key();

  /**
   * Set only while loadLutFiles is running a load; loadLutFiles returns null if it is already set.
   */
  private volatile BinaryClientLoader binClientLoader = null;
  /**
   * Both mode fields are read by propertyChange, which can run on the thread that delivers handler
   * events, so they are volatile.
   */
  private volatile GuiMode            guimode         = GuiMode.ControlMode;
  private volatile boolean            inOperatorMode  = false;
  private final    boolean            openInViewerMode;
  /**
   * Cleared by the first mode decision, which comes from applyConnected or the grab/release
   * button; until then setOperatorMode does nothing.
   */
  private          boolean            startupNotDone  = true;
  private          TFCCFileChooser    jfc;
  /**
   * The last pane size and window location, taken just before a mode switch, so the width is kept
   * and the window moves vertically rather than jumping back to the center.
   */
  private          Point              leastPos;
  private          Dimension          leastDim;
  
  /**
   * Set by quit so that shutdown runs once; it is reset when the setup panel vetoes quitting.
   */
  private AtomicBoolean quitting = new AtomicBoolean(false);
  
  private IntelleCalWindow     intelleCalWin;
  private IntelleCalMenuBar    bar;
  
  private IntelleCalSetupPanel         setupPanel;
  private IntelleCalSetupStateHandler  setupStateHandler;
  
  private Font                     defFont;
  private Font                     hoverFont;
  
  
  /**
   * Held atomically because it is replaced in applyCmdPortDeviceInfo and read from the
   * remote-action and quit threads.
   */
  protected final AtomicReference<CmdPortDeviceInfo> cmdPortInfo          = new AtomicReference<CmdPortDeviceInfo>();
  protected        W                                 callingParent        = null;
  
  
  /**
   * Default constructor<br>
   * <br>
   * Opens in viewer mode. Use the setters to bring in the window and the CmdPortDeviceInfo.
   */
  public IntelleCalContentPane()
  {
  	// No window exists yet, so setIntelleCalWin has to be called before setCmdPortDeviceInfo; the
  	// deferred layout code calls methods on the window.
  	this.openInViewerMode = true;
    initComponents();
    init();
  }
  
  /**
   * The stand alone constructor.
   * 
   * @param callingParent     The parent used to position the window.
   * @param win               The window to show this pane in (a new one is created if null).
   * @param openInViewerMode  Whether to start in viewer mode.
   */
  public IntelleCalContentPane(W callingParent, IntelleCalWindow win, boolean openInViewerMode)
  {
  	this.openInViewerMode = openInViewerMode;
  	
  	this.callingParent = callingParent;
  	
    // initComponents runs first because init and applyIntelleCalWin use the border, the status bar
    // and the panels it creates.
    initComponents();
    init();
    applyIntelleCalWin(win);
  }
  
  /**
   * The component constructor.
   * 
   * @param callingParent     The parent used to position the window.
   * @param cmdPortInfo       The device connection info.
   * @param openInViewerMode  Whether to start in viewer mode.
   */
  public IntelleCalContentPane(W callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode)
  {
  	this.openInViewerMode = openInViewerMode;
  	
  	this.callingParent = callingParent;
  	
    initComponents();
    // The window is created here, before init, so this pane is already in a shown frame when the
    // setup panel and handler are made.
    applyIntelleCalWin(null);
    init();
    applyCmdPortDeviceInfo(cmdPortInfo);
  }
  
  /**
   * The stand alone constructor.
   * 
   * @param callingParent     The parent used to position the window.
   * @param cmdPortInfo       The device connection info.
   * @param win               The window to show this pane in (a new one is created if null).
   * @param openInViewerMode  Whether to start in viewer mode.
   */
  public IntelleCalContentPane(W callingParent, CmdPortDeviceInfo cmdPortInfo, IntelleCalWindow win, boolean openInViewerMode)
  {
  	this.openInViewerMode = openInViewerMode;
  	this.callingParent = callingParent;
    initComponents();
    applyIntelleCalWin(win);
    init();
    applyCmdPortDeviceInfo(cmdPortInfo);
  }
  
  /**
   * Builds the parts that do not depend on a device; the setup panel and state handler are wired
   * to each other and to the device only later, in applyCmdPortDeviceInfo.
   */
  private void init()
  {
  	if (!GlobalSettings.isDeveloperMode())
    {
      intelleCalStatusBar.setVisible(false);
    }
    initFileChooser();
    initCompTitledBorder((ComponentTitledBorder)southPanel.getBorder());
    createSetupStateHandler();
    createSetupPanel();
  }
  

  private IntelleCalWindow initIntelleCalWindow()
  {
    // Create our own Frame to hold ContentPane
    intelleCalWin = new IntelleCalWindow();
    return intelleCalWin;
  }
  
  /**
   * Colors the "Process Info" border and makes its title turn bold while the mouse is over it,
   * switching between the two fonts from initFont.
   */
  private void initCompTitledBorder(final ComponentTitledBorder border)
  {
    // Apply border colors.
    border.setBorderColor(Colors.DefaultBorderColor);
    border.setTextColor(Colors.DefaultBorderTextColor);
    // Get the title component from the border.
    final JComponent setupPanelBorderComp = border.getTitleComponent();
    initFont(setupPanelBorderComp);
    setupPanelBorderComp.setFont(defFont);
    setupPanelBorderComp.setForeground(Colors.DefaultBorderTextColor);
    setupPanelBorderComp.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseEntered(MouseEvent e)
      {
        setupPanelBorderComp.setFont(hoverFont);
      }
      @Override
      public void mouseExited(MouseEvent e)
      {
        setupPanelBorderComp.setFont(defFont);
      }
    });
  }
  
  /**
   * Called on the background remote-action thread with the loaded LUTs and the chosen selection;
   * luts is null if another load was still running.
   */
  protected abstract void doRemoteAction(LutFileInfo[] luts, LutFileReadySelection readySelection);
  
  /**
   * Lets a subclass add or change options on the settings panel before it is shown.
   */
  protected abstract ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel panel);
  
  /**
   * Does nothing until a window exists; it always sets the viewer title, and applyInOperatorMode
   * then sets the title that matches the mode.
   */
  private void updateIntelleCalWin()
  {
    if (intelleCalWin != null)
    {
    	intelleCalWin.setTitle(WinTitleExtViewer);
      intelleCalWin.setIconImage(Bicon.Window_IntelleCal.getIcon().getImage());
    }
  }
  
  /**
   * Rebuilds backPanel for the requested mode: in viewer mode the setup panel is removed and the
   * process-info panel fills the center, and in control mode the setup panel takes the center with
   * process info below. Menus are disabled in viewer mode.
   */
  private void applyInOperatorMode(boolean inOperatorMode, boolean doResize)
  {
    hideSetup(inOperatorMode);
    enableMenuBar(inOperatorMode);
    
    if (inOperatorMode)
    {
    	intelleCalWin.setTitle(WinTitleExtViewer);
      grabReleasContolBtn.setText(GrabControl);
      grabReleasContolBtn.setToolTipText(GrabControlTtip);
      
      setupPanel.setVisible(false);
      // Panels are removed before they are added back so that a hidden panel does not stay a child
      // of backPanel when another panel takes its BorderLayout region.
      backPanel.remove(setupPanel);
      southPanel.setVisible(false);
      backPanel.remove(southPanel);
      backPanel.add(southPanel, BorderLayout.CENTER);
      southPanel.setVisible(true);
    }
    else
    {
    	intelleCalWin.setTitle(WinTitleExtMotorControl);
      grabReleasContolBtn.setText(ReleaseControl);
      grabReleasContolBtn.setToolTipText(ReleaseControlTtip);

      southPanel.setVisible(false);
      backPanel.remove(southPanel);
      backPanel.add(setupPanel, BorderLayout.CENTER);
      setupPanel.setVisible(true);
      backPanel.add(southPanel, BorderLayout.SOUTH);
      southPanel.setVisible(true);
    }
    
    // Passing false keeps the current window size, as the first control-mode layout does, because
    // the window was already given the control size when it was created.
    if (doResize)
      resizeWindow(inOperatorMode, false);
  }
  
  private void hideSetup(boolean inOperatorMode)
  {
      setupPanel.setVisible(!inOperatorMode);
  }
  
  private void enableMenuBar(boolean inOperatorMode)
  {
  	if (bar == null)
  		return;
  	MenuElement[] menus = bar.getSubElements();
  	for (int i = 0; i < menus.length; i++)
      menus[i].getComponent().setEnabled(!inOperatorMode);
  }
  
  /**
   * With init true, as on first creation, leastDim and leastPos stay null and the window is
   * centered; otherwise the current pane size and window location are saved first. The width is
   * kept from the pane and the height comes from the mode, with 20 by 30 added for the frame, so a
   * 560 by 780 control pane gives a 580 by 810 window.
   */
  private void resizeWindow(boolean inOperatorMode, boolean init)
  {
    if (!init)
    {
      leastDim = getPreferredSize();
      leastPos = intelleCalWin.getLocation();
    }
    Dimension dim = inOperatorMode ? sizeViewer : sizeOperator;
    if (leastDim != null)
    	dim = new Dimension(leastDim.width, dim.height);
    
    
    setPreferredSize(dim);
    setSize(getPreferredSize());
    
    intelleCalWin.setSize(new Dimension((int)dim.getWidth() + 20, (int)dim.getHeight() + 30));
    
    int x;
    int y;
    // For first placement the window is centered on the screen, or on the parent window if one is
    // given, then clamped to the screen using the pane's size. For example, a 580 by 810 window on
    // a 1920 by 1080 screen lands at 670, 135.
    if (leastPos == null)
    {
      Dimension screen = getToolkit().getScreenSize();
      if (callingParent == null)
      {
	      x = (screen.width / 2) - (intelleCalWin.getWidth() / 2);
	      y = (screen.height / 2) - (intelleCalWin.getHeight() / 2);
      }
      else
      {
        x = callingParent.getWindow().getX() + (callingParent.getWindow().getWidth() / 2) - (getWidth() / 2);
        y = callingParent.getWindow().getY() + (callingParent.getWindow().getHeight() / 2) - (getHeight() / 2);
      }
      if (x < 0) x = 0;
      if (x + getWidth() > screen.width) x = screen.width - getWidth();
      if (y < 0) y = 0;
      if (y + getHeight() > screen.height) y = screen.height - getHeight();
    }
    else
    {
    	// Later switches keep x and move y by 780/2 - 290/2 = 245, down when shrinking to viewer
    	// height and up when growing back, so the window's vertical center stays in place.
    	x = leastPos.x;
    	if (dim.height == sizeViewer.height)
    	{
    		y = leastPos.y + (sizeOperator.height / 2 - sizeViewer.height / 2);
    	}
    	else
    	{
    		y = leastPos.y - (sizeOperator.height / 2 - sizeViewer.height / 2);
    	}
    }
    intelleCalWin.setLocation(x, y);
  }
  
  /**
   * Takes effect only the first time; once a window is set, later calls are ignored. Both
   * windowClosing and windowClosed call quit, and the quitting flag turns the second call into a
   * no-op.
   */
  private void applyIntelleCalWin(IntelleCalWindow win)
  {
    if (intelleCalWin == null)
    {
      intelleCalWin = win == null ? initIntelleCalWindow() :win;
      if (GlobalSettings.isDeveloperMode())
      {
        intelleCalStatusBar.setWindow(intelleCalWin);
      }
      
      
      IntelleCalMenuHandler.instance().addOpenWindow(this);
      intelleCalWin.addWindowListener(new WindowAdapter()
      {
        @Override
        public void windowClosing(WindowEvent e)
        {
          quit();
        }
        @Override
        public void windowClosed(WindowEvent e)
        {
          quit();
        }
      });
      // init is true here, so the window is centered and given the control-mode size before it
      // becomes visible.
      resizeWindow(false, true);
      
      intelleCalWin.getContentPane().setLayout(new BorderLayout());
      intelleCalWin.getContentPane().add(this, BorderLayout.CENTER);
      intelleCalWin.setVisible(true);
      updateIntelleCalWin();
    }
  }
  
  /**
   * Commands are silently skipped when there is no device or handler yet; an unsupported command
   * type is only logged.
   */
  private void sendCmd(final CmdPortCmdType cmdType, final String cmdKey, final String value)
  {
    try
    {
    	if (cmdPortInfo.get() != null && cmdPortInfo.get().getHandler() != null)
        cmdPortInfo.get().getHandler().send(cmdType, cmdKey, value);
    }
    catch (UnsupportedCmdTypeException ex)
    {
      System.err.println("UnsupportedCmdTypeException in " + getClass().getSimpleName() + " for: " + cmdType.cmd());
    }
  }
  
  /**
   * The pane listens to its own menu bar, and propertyChange tells bar events apart by their
   * source.
   */
  private void createAndAddMenuBar(String ip)
  {
    bar = new IntelleCalMenuBar(ip);
    bar.addPropertyChangeListener(this);
    intelleCalWin.setJMenuBar(bar);
  }
  
  /**
   * A null info is ignored. The first info is stored directly; a later one first quits the
   * previous device connection and then replaces it.
   */
  private void applyCmdPortDeviceInfo(CmdPortDeviceInfo info)
  {
    if (info != null)
    {
    	if (!cmdPortInfo.compareAndSet(null, info))
      {
        cmdPortInfo.get().quit();
        cmdPortInfo.set(null);
        cmdPortInfo.set(info);
      }
    	
      intellePcConnectionLabel.setText(getIntelleCalConnString());
      
      // Register the listener once: before start() if a handler already exists, otherwise after.
      int listens = 0;
      
      if (cmdPortInfo.get().getHandler() != null)
      {
        cmdPortInfo.get().getHandler().addCommunicatorPropListener(this);
        listens = 1;
      }
      
      cmdPortInfo.get().start();
      
      if (listens < 1)
        cmdPortInfo.get().getHandler().addCommunicatorPropListener(this);
      
      
      // The menu bar exists only when the device has a descriptor for it; enableMenuBar skips a
      // missing one.
      if (cmdPortInfo.get().getBettyDescriptor() != null)
        createAndAddMenuBar(cmdPortInfo.get().getBettyDescriptor().getIPString());
      
      // Runs after start() so that the handler, whose value map carries the trigger, exists.
      initLoadLutFiles();
      
      
      // The panels are wired and the mode layout applied later on the event thread, because this
      // method can run inside a constructor before the pane is fully set up.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          setupPanel.setSetupStepChanger(setupStateHandler);
          setupStateHandler.setSetupPanel(setupPanel);
          setupStateHandler.setContentPane(IntelleCalContentPane.this);
          setupStateHandler.setCalibControls(calibControlPanel);
          setupStateHandler.setProgressPanel(progressPanel);
          setupStateHandler.setMessagePanel(msgPanel);
          setupStateHandler.setCmdPortDeviceInfo(cmdPortInfo.get());
          
          setupPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
          
          calibControlPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
          progressPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
          msgPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
          analysisStatus.setCmdPortDeviceInfo(cmdPortInfo.get());
          
          
          calibControlPanel.setSetupStepChanger(setupStateHandler);
          
          updateIntelleCalWin();
          // Shows the connection state at the time this runs; later changes arrive as "state"
          // events in propertyChange.
          updateFrameIcon(cmdPortInfo.get().getHandler().getConnectionState());
          
          guimode = openInViewerMode ? GuiMode.ViewerMode : GuiMode.ControlMode;
          inOperatorMode = openInViewerMode;
          setupStateHandler.setGuiMode(guimode);
          // Only viewer mode resizes, because the window already has the control-mode size from
          // its creation.
          if (openInViewerMode)
          	applyInOperatorMode(openInViewerMode, true);
          else
          	applyInOperatorMode(openInViewerMode, false);
          
          if (GlobalSettings.isDeveloperMode())
          {
            setupStateHandler.setStatusBar(intelleCalStatusBar);
            setupPanel.setStatusBar(intelleCalStatusBar);
            
            msgPanel.setStatusBar(intelleCalStatusBar);
            analysisStatus.setStatusBar(intelleCalStatusBar);
          }
        }
      });
    }
  }
  
  
  
  /**
   * Listens for the trigger key, asks the device to watch it, and seeds the local value with
   * "notSet", which doRemoteAction treats as no load pending.
   */
  private void initLoadLutFiles()
  {
  	if (cmdPortInfo.get() != null && cmdPortInfo.get().getHandler() != null)
  	{
  		cmdPortInfo.get().getHandler().getValueMap().addPropertyChangeListener(LutFilesReady, this);
  		sendCmd(CmdPortCmdType.WatchAddTrigger, LutFilesReady, null);
  		cmdPortInfo.get().getHandler().getValueMap().put(LutFilesReady, "notSet");
  	}
  }
  
  private IntelleCalSetupPanel createSetupPanel()
  {
    setupPanel = new IntelleCalSetupPanel();
    return setupPanel;
  }
  
  private void createSetupStateHandler()
  {
    setupStateHandler = new IntelleCalSetupStateHandler();
  }
  
  
  /**
   * Shrinks the title font by one point and derives a bold hover font of the same size; a 12 pt
   * label gives an 11 pt plain font and an 11 pt bold font.
   */
  private void initFont(JComponent jc)
  {
  	jc.setFont(jc.getFont().deriveFont(jc.getFont().getSize() - 1f));
    defFont = jc.getFont();
    
    hoverFont = defFont.deriveFont(defFont.getStyle() | java.awt.Font.BOLD, defFont.getSize());
  }
  
  
  /**
   * Reads "remember" from the preferences section. A missing or empty value means show the dialog,
   * "true" means skip it, and any other text is parsed by Boolean.valueOf as false, so the dialog
   * is shown.
   */
  private boolean shouldShowSettingsDialog()
  {
  	String tmp = GlobalSettings.getValue("[intelleCalPreferences]", "remember");
  	if (tmp == null || tmp.isEmpty())
  		return true;
  	
  	boolean show = false;
  	try
  	{
  		show = !Boolean.valueOf(tmp);
  	}
  	catch (Exception e)
  	{
  		System.out.println("Exception in IntelleContentPane.shouldShowSettingsDialog");
  		show = true;
  	}
  	finally
  	{
  		return show;
  	}
  }
  
  
  /**
   * forceToShow comes from the Configure menu entry; LUT triggers use the stored preference
   * instead.
   */
  protected LutFileReadySelection showSettingsDialog(boolean forceToShow)
  {
  	boolean show = false;
  	if (forceToShow)
  	{
  		show = true;
  	}
  	else
  	{
  		show = shouldShowSettingsDialog();
  	}
  	
    if (show)
    {
    	ConfigureLutReadyPanel panel = configureLutReadyOptions(new ConfigureLutReadyPanel());
    	panel.applyGlobalSettings();
    	// There is one button, "Done", at index 0, which equals YES_OPTION. Pressing it applies
    	// the panel's choices, while closing the dialog returns CLOSED_OPTION (-1) and falls back
    	// to the stored preferences.
    	int result = JOptionPane.showOptionDialog(this, 
    			panel, 
    			"Configure settings",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.PLAIN_MESSAGE,
          null, 
          new String[]{"Done"}, "Done");
    	if (result == JOptionPane.YES_OPTION)
    	{
    		return panel.applySelection();
    	}
    }
    // Whether or not the dialog was shown, without an applied panel the selection is rebuilt from
    // the saved preferences section.
    return new LutFileReadySelection(GlobalSettings.getSection("[intelleCalPreferences]"));
  }
  
  /**
   * Runs on the remote-action thread. A "notSet" value means the trigger was already handled; a
   * do-nothing selection resets the trigger; otherwise the LUTs are loaded, which also resets the
   * trigger, and passed to the subclass.
   */
  private void doRemoteAction()
  {
  	if (cmdPortInfo.get() != null && cmdPortInfo.get().getHandler() != null)
  	{
    	String sel = cmdPortInfo.get().getHandler().getValueMap().getStringVal(LutFilesReady, "notSet");
    	if (sel.equalsIgnoreCase("notSet"))
    	{
    		return;
    	}
    	LutFileReadySelection remoteActionSelection = showSettingsDialog(false);
    	if (remoteActionSelection.donothing)
    	{
    		cmdPortInfo.get().getHandler().getValueMap().put(LutFilesReady, "notSet");
    		return;
    	}
    	LutFileInfo[] infos = loadLutFiles();
    	doRemoteAction(infos, remoteActionSelection);
  	}
  }
  
  public void toFront()
  {
  	if (intelleCalWin != null)
  		intelleCalWin.toFront();
  }
  
  private void applyOperatorMode()
  {
  	applyInOperatorMode(inOperatorMode, true);
  }
  
  /**
   * Ignored when there is no window. The label is opaque only while disconnected, which reveals
   * the yellow background set in initComponents; the tooltip reads, for example, "CONNECTED@port:
   * 5000".
   */
  private void updateFrameIcon(final ConnectionState state)
  {
  	if (intelleCalWin == null)
  		return;
  	
  	switch (state)
    {
    	case DISCONNECTED:
        intellePcConnectionLabel.setIcon(Cicon.Disconnected.getIcon());
        intellePcConnectionLabel.setOpaque(true);
        if (cmdPortInfo.get() != null && cmdPortInfo.get().getHandler() != null)
        {
        }
        	break;
    	case CONNECTED:
        intellePcConnectionLabel.setIcon(Cicon.Connected.getIcon());
        intellePcConnectionLabel.setOpaque(false);
        break;
    	case CONNECTING:
        intellePcConnectionLabel.setIcon(Cicon.Connecting.getIcon());
        break;
    	case RECONNECTING:
        intellePcConnectionLabel.setIcon(Cicon.Connecting.getIcon());
        break;
    	case DISCONNECTING:
        intellePcConnectionLabel.setIcon(Cicon.Disconnecting.getIcon());
        break;
    }
    intellePcConnectionLabel.setToolTipText(state.name() + "@port: " + String.valueOf(cmdPortInfo.get().getDescriptor().tcpPort));
  }
  
  /**
   * The "state" name is checked first for every source, then the LUT trigger key, and only after
   * that are menu bar events matched by source.
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
  	if (evt.getPropertyName().equalsIgnoreCase("state"))
    {
      updateFrameIcon((ConnectionState)evt.getNewValue());
    }
    else if (evt.getPropertyName().equalsIgnoreCase(LutFilesReady))
    {
    	if (inOperatorMode || guimode.equals(GuiMode.ViewerMode))
      {
      	return;
      }
    	// The settings dialog and the LUT load run on their own thread, so the thread delivering
    	// the property change is not blocked.
    	Thread remoter = new Thread(new Runnable()
    	{
				@Override
				public void run()
				{
					doRemoteAction();
				}
    	}, "RemoteAction for " + cmdPortInfo.get().toString());
    	remoter.start();
    }
    else if (evt.getSource().equals(bar))
    {
    	if (evt.getPropertyName().equalsIgnoreCase("Configure..."))
    	{
      	showSettingsDialog(true);
      }
    	else if (evt.getPropertyName().equalsIgnoreCase("exit"))
    	{
    		quit();
      }
    }
  }
  
  /** Loads the LUT files from the device with IO loading dialog.
   */
  private void loadLutFiles_OLDWAY()
  {
  	if (binClientLoader == null)
    {
    	String sel = cmdPortInfo.get().getHandler().getValueMap().getStringVal(LutFilesReady, "notSet");
    	if (sel.equalsIgnoreCase("notSet"))
    	{
    		return;
    	}
    	
      binClientLoader = new BinaryClientLoader(this, cmdPortInfo.get());
      binClientLoader.addActionListenerForFinish
      (
        new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            binClientLoader = null;
            cmdPortInfo.get().getHandler().getValueMap().put(LutFilesReady, "notSet");
          }
        }
      );
      cmdPortInfo.get().getHandler().getValueMap().put(LutFilesReady, "notSet");
      binClientLoader.loadFile("Loading Lut files...", BinaryClientLoader.FileType.LutB_Old);
    }
  }
  
  /**
   * Resets the trigger to "notSet" before the load and again in the finish listener. It reads the
   * LUT infos right after loadFile returns, then clears the loader so the next trigger can load
   * again.
   */
  private LutFileInfo[] loadLutFiles()
  {
  	if (binClientLoader == null)
    {
      binClientLoader = new BinaryClientLoader(this, cmdPortInfo.get());
      binClientLoader.addActionListenerForFinish(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          cmdPortInfo.get().getHandler().getValueMap().put(LutFilesReady, "notSet");
        }
      });
      cmdPortInfo.get().getHandler().getValueMap().put(LutFilesReady, "notSet");
      binClientLoader.loadFile("Loading Lut files...", BinaryClientLoader.FileType.LutB);
      LutFileInfo[] infos = binClientLoader.getLutInfos();
      binClientLoader = null;
      return infos;
    }
  	return null;
  }
  
  /**
   * The temp file name is built from the extension without its dot, so ".lut" gives a name
   * starting with "tmplutfile" and ending in ".lut"; the content is written as UTF-8, and null is
   * returned if the temp file cannot be created.
   */
  protected File storeLutToTempFile(LutFileInfo info)
  {
  	File tmp = null;
		try
		{
			tmp  = File.createTempFile("tmp".concat(info.fileExtension.replace(".", "")).concat("file"), info.fileExtension); 
		}
		catch (IOException ex)
		{
			return null;
		}
		
		
  	FileOutputStream fos = null;
  	OutputStreamWriter pw = null;
		String path = tmp.getAbsolutePath();
		if (!path.endsWith(info.fileExtension))
			path = path.concat(info.fileExtension);
		File file = new File(path);
		try
    {
			fos = new FileOutputStream(file);
			pw = new OutputStreamWriter(fos, "UTF-8");
	    pw.write(info.content);
    }
    catch (Exception e)
    {
      // A write failure is logged and no file is returned, so no empty or partial file is passed on.
      System.err.println("Error while trying to write to " + file.getName() + "." + "\n" + "Cause: " + String.valueOf(e.getCause()) + "\n" + "Message: " + e.getMessage());
      tmp = null;
    }
    finally
    {
    	try
      {
    		if (pw != null)
    		{
    			// Flushing before close pushes any text still buffered in the writer into the
    			// stream.
    			pw.flush();
        	pw.close();
    		}
    		if (fos != null)
    			fos.close();
      }
      catch (IOException e)
      {
        System.err.println("IOException while trying to close streams.\nCause: " + String.valueOf(e.getCause()) + "\nMessage: " + e.getMessage());
        tmp = null;
      }
    }
		
		return tmp;
  }
  
  protected List<String> createRemoteLoadData(LutFileInfo[] luts)
  {
  	String sipIp = cmdPortInfo.get().getBettyDescriptor().getIPString();
  	List<String> list = new ArrayList<String>();
  	
  	for (LutFileInfo info : luts)
  	{
  		if (info.temporaryFile == null)
    		info.temporaryFile = storeLutToTempFile(info);
  		if (info.temporaryFile == null)
  			continue;
  		
  		list.add(info.temporaryFile.getAbsolutePath().concat("@").concat(sipIp));
  	}
  	return list;
  }
  
  /**
   * The "rigcontrol@ip" entry comes first, followed by one load entry per stored LUT.
   */
  protected List<String> createRemoteShowData(LutFileInfo[] luts)
  {
  	String sipIp = cmdPortInfo.get().getBettyDescriptor().getIPString();
  	List<String> list = new ArrayList<String>();
  	list.add("rigcontrol".concat("@").concat(sipIp));
  	list.addAll(createRemoteLoadData(luts));
  	return list;
  }
  
  /**
   * Contains only the "rigcontrol@ip" entry and no LUT data.
   */
  protected List<String> createRemoteOpenWindow()
  {
  	String sipIp = cmdPortInfo.get().getBettyDescriptor().getIPString();
  	List<String> list = new ArrayList<String>();
  	list.add("rigcontrol".concat("@").concat(sipIp));
  	return list;
  }
  
  protected List<String> createRemoteShowAndLoadData(LutFileInfo[] luts)
  {
  	return createRemoteShowData(luts);
  }
  
  /**
   * Only files with the rcPre extension can be picked, and the accept-all filter is removed.
   */
  private void initFileChooser()
  {
    jfc = new TFCCFileChooser("rigCtrlPreset");

    jfc.setAcceptAllFileFilterUsed(false);
    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    jfc.setFileFilter(new FileNameExtensionFilter("Rig Control Preset (*.rcPre)", "rcPre"));
  }
  
  /**
   * @return  Empty String ("") if Cancel'd otherwise String-path to selected file.
   */
  private String showFileChooser(boolean load)
  {
    String filename = "";
    try
    {
      if (JFileChooser.APPROVE_OPTION == (load ? jfc.showOpenDialog(this) : jfc.showSaveDialog(this)))
      {
        File sel = jfc.getSelectedFile();
        if (sel != null)
        {
          if (!sel.exists() || load || (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)))
          {
            filename = sel.getAbsolutePath();
            if (!filename.toLowerCase().endsWith(getPresetFileExtension().toLowerCase()))
            {
              filename = filename + "." + getPresetFileExtension();
            }
          }
        }
      }
    }
    catch (Exception e)
    {}
    finally
    {
      return filename;
    }
  }
  
  protected void setTextToLayeredPane(boolean show, String txt)
  {
  	if (setupPanel != null)
  		setupPanel.showInfoTxtOverlayPane(show, txt);
  }
  
  /**
   * Sets the device IP and a fixed "current" value of "Tracking", using an anonymous HashMap
   * subclass filled in its initializer.
   */
  private Map<String, String> createPresetSettings()
  {
  	return new HashMap<String, String>(){
  		{
  			put("ip",      cmdPortInfo.get().getBettyDescriptor().getIPString());
  			put("current", "Tracking");
  		}
  	};
  }
  
  /**
   * Synchronized, so two saves cannot interleave; an empty path from a cancelled chooser skips
   * saving.
   */
  protected synchronized void storePreset(LutFileInfo[] info)
  {
    String path = "";
    path = showFileChooser(false);
    if (path != null && !path.isEmpty())
    {
    	RigCtrlPresetStorage presetStorage = initPresetStorage(path);
    	if (presetStorage.saveLutFileInfoList(createPresetSettings(), info))
      {}
    }
  }
  
  /**
   * Returns null for an empty path; otherwise it records the path in the "[presethistory]" section
   * before returning the storage.
   */
  private RigCtrlPresetStorage initPresetStorage(String path)
  {
    RigCtrlPresetStorage presetStorage         = null;
    
    if (path != null && !path.isEmpty())
    {
      presetStorage = new RigCtrlPresetStorage(path);
      
      // Update history
      FlexCCUtilities.addHistoryItem("[presethistory]", path, 10);
    }
    else
    {
      System.err.println("initPresetStorage: empty path");
    }
    return presetStorage;
  }
  
  public String getPresetFileExtension()
  {
    return "rcPre";
  }
  
  @Override
  public String toString()
  {
    return (cmdPortInfo.get() != null ? getIntelleCalConnString().concat(" <-> ").concat(getSipConnString()) : "Unknown");
  }
  
  private String getIntelleCalConnString()
  {
    return "IntelleCal PC @".concat(cmdPortInfo.get().getDescriptor().getIpAddress());
  }
  
  private String getSipConnString()
  {
    String ipSip = cmdPortInfo.get().getBettyDescriptor().getIPString();
    String nameSip = cmdPortInfo.get().getBettyDescriptor().getBettyExtra("devicename");
    return nameSip == null ? ipSip : nameSip.concat(" (@".concat(ipSip).concat(")"));
  }
  
	/**
	 * The compareAndSet lets only one caller start shutdown. If the setup panel refuses, the flag
	 * is reset so a later close can try again. The work then runs on a separate thread: the menu
	 * bar, the GUI parts, the device connection, deregistration and window disposal, and disposing
	 * fires windowClosed, whose quit call does nothing because the flag stays set.
	 */
	public void quit()
	{
  	if (quitting.compareAndSet(false, true))
  	{
  		if (setupPanel.shouldQuit())
    	{
	      Thread quitter = new Thread(new Runnable()
	      {
					public void run()
					{
						if (bar != null)
      			{
      				bar.quit();
      			}
            quitGui();
	        
	          if (intelleCalWin != null)
	          {
	          	if (cmdPortInfo.get() != null)
	              cmdPortInfo.get().quit();
	            
	            IntelleCalMenuHandler.instance().removeOpenWindow(IntelleCalContentPane.this);
	            
	            intelleCalWin.dispose();
	            intelleCalWin = null;
	          }
					}
	      });
	      quitter.start();
    	}
  		else
  		{
  			quitting.compareAndSet(true, false);
  		}
    }
	}
	
	/**
	 * The state handler is shut down before the panels it drives.
	 */
	private void quitGui()
	{
		setupStateHandler.quit();
		
		setupPanel.quit();
		analysisStatus.quit();
    msgPanel.quit();
    calibControlPanel.quit();
		progressPanel.quit();
	}
  
  /**
   * Builds the fixed widget tree and has to run before every other setup step. In southPanel,
   * msgPanel, calibControlPanel and progressPanel sit in rows 1 to 3, and analysisStatus uses
   * relative placement. The grab button starts disabled until applyConnected enables it.
   */
  private void initComponents()
  {
    contentNorthPanel = new javax.swing.JPanel();
    intellePcConnectionLabel = new javax.swing.JLabel();
    grabReleasContolBtn = new javax.swing.JButton();
    backPanelScrollPane = new javax.swing.JScrollPane();
    backPanel = new javax.swing.JPanel();
    northPanel = new javax.swing.JPanel();
    southPanel = new javax.swing.JPanel();
    progressPanel = new tsx.intelleCal.gui.components.state.IntelleCalCalibProgress();
    msgPanel = new tsx.intelleCal.gui.components.state.IntelleCalStateMessage();
    analysisStatus = new tsx.intelleCal.gui.components.state.IntelleCalAnalysisStatus();
    calibControlPanel = new tsx.intelleCal.gui.components.state.IntelleCalCalibControls();
    intelleCalStatusBar = new tsx.intelleCal.gui.helpers.IntelleCalStatusBar();

    setMinimumSize(new java.awt.Dimension(560, 750));
    setPreferredSize(new java.awt.Dimension(560, 750));
    setLayout(new java.awt.BorderLayout(0, 5));

    contentNorthPanel.setLayout(new java.awt.BorderLayout());

    // This background shows only while the label is opaque, which updateFrameIcon sets for the
    // disconnected state.
    intellePcConnectionLabel.setBackground(new java.awt.Color(255, 255, 153));
    intellePcConnectionLabel.setFont(intellePcConnectionLabel.getFont().deriveFont(intellePcConnectionLabel.getFont().getStyle() | java.awt.Font.BOLD));
    contentNorthPanel.add(intellePcConnectionLabel, java.awt.BorderLayout.NORTH);

    grabReleasContolBtn.setFont(grabReleasContolBtn.getFont().deriveFont(grabReleasContolBtn.getFont().getStyle() | java.awt.Font.BOLD));
    grabReleasContolBtn.setText(GrabControl);
    grabReleasContolBtn.setToolTipText(GrabControlTtip);
    grabReleasContolBtn.setEnabled(false);
    grabReleasContolBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        grabReleasContolBtnActionPerformed(evt);
      }
    });
    contentNorthPanel.add(grabReleasContolBtn, java.awt.BorderLayout.CENTER);

    add(contentNorthPanel, java.awt.BorderLayout.NORTH);

    backPanel.setOpaque(false);
    backPanel.setLayout(new java.awt.BorderLayout());

    backPanel.add(northPanel, java.awt.BorderLayout.NORTH);

    southPanel.setBorder(new ComponentTitledBorder(new javax.swing.JLabel("Process Info"), southPanel));
    southPanel.setLayout(new java.awt.GridBagLayout());

    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(progressPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(msgPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(analysisStatus, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(calibControlPanel, gridBagConstraints);

    backPanel.add(southPanel, java.awt.BorderLayout.SOUTH);

    backPanelScrollPane.setViewportView(backPanel);

    add(backPanelScrollPane, java.awt.BorderLayout.CENTER);
    add(intelleCalStatusBar, java.awt.BorderLayout.SOUTH);

  }
  
  /**
   * The action depends on the button text. When the device's operator-mode value is unknown, the
   * grab branch assumes true and the release branch assumes false, so in those cases a command is
   * sent to the device instead of switching locally.
   */
  private void grabReleasContolBtnActionPerformed(java.awt.event.ActionEvent evt)
  {
    if (grabReleasContolBtn.getText().equalsIgnoreCase("Grab Control"))
    {
      // Only a command is sent here; the local layout switch is left to a later setOperatorMode
      // call.
      if (cmdPortInfo.get().getHandler().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), true))
      {
        startupNotDone = false;
        sendCmd(CmdPortCmdType.Set, CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), String.valueOf(false));
      }
      else
      {
        // Device is already out of operator mode: apply control mode locally.
        startupNotDone = false;
        inOperatorMode = false;
        guimode = GuiMode.ControlMode;
        setupStateHandler.setGuiMode(guimode);
        applyInOperatorMode(inOperatorMode, true);
      }
    }
    else
    {
      if (!cmdPortInfo.get().getHandler().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), false))
      {
        sendCmd(CmdPortCmdType.Set, CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), String.valueOf(true));
      }
      else
      {
        // Device is already in operator mode: apply viewer mode locally.
        startupNotDone = false;
        inOperatorMode = true;
        applyInOperatorMode(inOperatorMode, true);
      }
    }
  }
  private tsx.intelleCal.gui.components.state.IntelleCalAnalysisStatus    analysisStatus;
  private javax.swing.JPanel    backPanel;
  private javax.swing.JScrollPane    backPanelScrollPane;
  private tsx.intelleCal.gui.components.state.IntelleCalCalibControls    calibControlPanel;
  private javax.swing.JPanel    contentNorthPanel;
  private javax.swing.JButton    grabReleasContolBtn;
  private tsx.intelleCal.gui.helpers.IntelleCalStatusBar    intelleCalStatusBar;
  private javax.swing.JLabel    intellePcConnectionLabel;
  private tsx.intelleCal.gui.components.state.IntelleCalStateMessage    msgPanel;
  private javax.swing.JPanel    northPanel;
  private tsx.intelleCal.gui.components.state.IntelleCalCalibProgress    progressPanel;
  private javax.swing.JPanel    southPanel;
  
  /**
   * Enables the grab/release button and, on the first connect when not opened in viewer mode,
   * requests control mode from the device.
   * 
   * @param connected
   */
  public void applyConnected(boolean connected)
  {
  	// Only the first connect acts, and only when the pane was opened in control mode; an unknown
  	// operator-mode value counts as true, so the request is sent.
  	grabReleasContolBtn.setEnabled(connected);
  	if (connected && startupNotDone && !openInViewerMode)
    {
      if (cmdPortInfo.get() != null && cmdPortInfo.get().getHandler() != null)
      {
        if (cmdPortInfo.get().getHandler().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), true))
        {
          startupNotDone = false;
          sendCmd(CmdPortCmdType.Set, CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), "false");
        }
        else
        {
          // Device is already out of operator mode: apply control mode locally.
          startupNotDone = false;
          inOperatorMode = false;
          // No resize is needed because the window was created with the control-mode size.
          applyInOperatorMode(inOperatorMode, false);
        }
      }
    }
  }
  
  /**
   * Switches between viewer mode and control mode.
   * 
   * @param inOpMode
   */
  public void setOperatorMode(boolean inOpMode)
  {
  	// Mode changes are ignored until the first mode decision has cleared startupNotDone: on connect
  	// when opened in control mode, by the grab/release button when opened in viewer mode.
  	if (startupNotDone)
    	return;
    
  	// Only an actual change rebuilds the layout, so repeated reports of the same mode do not move
  	// the window.
  	if (inOperatorMode != inOpMode)
    {
      inOperatorMode = inOpMode;
      guimode = inOperatorMode ? GuiMode.ViewerMode : GuiMode.ControlMode;
      setupStateHandler.setGuiMode(guimode);
      applyOperatorMode();
    }
  }
  
  /**
   * This is the callback for the creating Application in case of Component usage.
   * 
   * @param win
   */
  public void setIntelleCalWin(IntelleCalWindow win)
  {
    // Ignored once a window has been set, whether by a constructor or an earlier call.
    applyIntelleCalWin(win);
  }
  
  /**
   * Callback to get this IntelleCalWindow.
   * @return
   */
  public JFrame getIntelleCalWin()
  {
    // Returns null before a window is set and after quit has disposed it.
    return intelleCalWin;
  }
  
  /**
   * This is the callback for the creating Application in case of Component usage.
   * 
   * @param info
   */
  public void setCmdPortDeviceInfo(CmdPortDeviceInfo info)
  {
    // Replacing existing info quits the previous connection first; null is ignored.
    applyCmdPortDeviceInfo(info);
  }
  
  /**
   * Callback to get this CmdPortDeviceInfo.
   * @return
   */
  public CmdPortDeviceInfo getCmdPortDeviceInfo()
  {
    return cmdPortInfo.get();
  }
  
}
