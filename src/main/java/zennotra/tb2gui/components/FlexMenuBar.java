/*
 * Menu bar for one device window, bound to an address and a frame type, that turns every menu and
 * toolbar action into a property-change event. createFileMenu or addExitItem builds the File menu,
 * and getToolBar builds buttons that open the other windows. actionPerformed renames each command
 * so its event name carries the address. Subclasses supply the Observer update,
 * observeGlobalSettings and stopObservingGlobalSettings register and unregister the bar with the
 * global settings observable, and quit drops all listeners.
 */
package zennotra.tb2gui.components;

import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.SystemInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowNames;

 @SuppressWarnings("serial")
 public abstract class FlexMenuBar extends JMenuBar
    implements ActionListener, Observer, ApplicationSettings.GlobalSettingsUpdatable {
 /* Type definitions of associated internal frames. */
 public static final String actionExit = "exit";
 /**
  * Frame type codes; createToolbar hides the button for the window whose code equals type. SIM and
  * ANY have no button check there, and TYPE_APPLET makes createToolbar return null.
  */
 public static final int INTERNAL_FRAME_TYPE_STATE = 0;

 public static final int INTERNAL_FRAME_TYPE_LOG = 1;

 public static final int INTERNAL_FRAME_TYPE_COLOR = 2;

 public static final int INTERNAL_FRAME_TYPE_RIG = 3;

 public static final int INTERNAL_FRAME_TYPE_CONFIG = 4;

 public static final int INTERNAL_FRAME_TYPE_SIM = 5;

 public static final int INTERNAL_FRAME_TYPE_CALIB_WIZ = 6;

 public static final int INTERNAL_FRAME_TYPE_THRESHOLD = 7;

 public static final int ANY = 20;

 public static final int TYPE_APPLET = -1;
 /* --------------------------------------------------------- */

 /** SIP address, or codebase. */
 private String address;

 /** Type of the associated InternalFrame. */
 private int type;

 /** Internal file menu. */
 private JMenu fileMenu;

 /**
  * Creates a new instance of <code>FlexMenuBar</code> for the <code>SIP</code> with the given address.
  * @param type Type of the associated internal frame.
  */
 public FlexMenuBar(String address, int type) {

  // The address appears in the toolbar title, in the terminal commands and in every event name
  // fired by actionPerformed.
  this.address = address;
  this.type = type;
 }

 /**
  * Each call makes a new File menu and adds it to the bar, so calling twice shows two File menus
  * while fileMenu refers only to the last; Exit fires "exit" through actionPerformed.
  */
 public void createFileMenu() {
  fileMenu = new JMenu("File");

  JMenuItem exit = new JMenuItem("Exit");
  exit.setMnemonic(KeyEvent.VK_Q);
  exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
  exit.setActionCommand(actionExit);
  exit.addActionListener(this);
  fileMenu.add(exit);
  add(fileMenu);
 }
 public void createFileMenu(boolean withExitItem) {
  if (withExitItem) {
   createFileMenu();
  } else {
   fileMenu = new JMenu("File");
   add(fileMenu);
  }
 }
 /**
  * Creates an empty File menu first if none exists, so it may be called before createFileMenu.
  */
 public void addExitItem() {
  JMenuItem exit = new JMenuItem("Exit");
  exit.setMnemonic(KeyEvent.VK_Q);
  exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
  exit.setActionCommand(actionExit);
  exit.addActionListener(this);
  if (fileMenu == null) {
   createFileMenu(false);
  }
  fileMenu.add(exit);
 }
 /**
  * This and the three methods below need fileMenu, set by createFileMenu or addExitItem; before
  * that they throw NullPointerException.
  */
 public void addMenuToFileMenu(JMenu menu) {
  fileMenu.add(menu);
 }

 public void addItemToFileMenu(JMenuItem item) {
  fileMenu.add(item);
 }

 public void addSeparatorToFileMenu() {
  fileMenu.add(new JSeparator());
 }

 public void clearFileMenu() {
  fileMenu.removeAll();
 }

 private JToolBar createToolbar() {
        JToolBar toolBar = new JToolBar("Toolbar of SIP - " + address, JToolBar.HORIZONTAL);
        toolBar.setRollover(true);
        toolBar.setFloatable(false);

        // The toolbar is built before these checks, so a crippled build or an applet gets null,
        // and callers of getToolBar must handle that.
        if(GlobalSettings.isCrippled())
            return null;

// Don't show a toolbar in the applet mode.
          if(type==TYPE_APPLET)
              return null;

  toolBar.addSeparator();

  String prefix = "Open ";
  JButton btn;
  // Each button is left out for the bar's own frame type, e.g. INTERNAL_FRAME_TYPE_LOG (1) omits
  // the Data Log button.
  if(type!=INTERNAL_FRAME_TYPE_STATE) {
   btn = new IconButton("/wellerix/icons/utilities-system-monitor.png");
   btn.setToolTipText(prefix + WindowNames.WINDOW_STATE);
   btn.setActionCommand("openState");
   btn.addActionListener(this);
   toolBar.add(btn);
  }
  if(type!=INTERNAL_FRAME_TYPE_LOG) {
   btn = new IconButton("/wellerix/icons/log_16x16.png");
   btn.setToolTipText(prefix + WindowNames.WINDOW_DATA_LOG);
   btn.setActionCommand("openDataLog");
   btn.addActionListener(this);
   toolBar.add(btn);
  }
  if(type!=INTERNAL_FRAME_TYPE_COLOR) {
   btn = new IconButton("/wellerix/icons/color_16x16.png");
   btn.setToolTipText(prefix + WindowNames.WINDOW_COLOR);
   btn.setActionCommand("openColor");
   btn.addActionListener(this);
   toolBar.add(btn);
  }
  if(type!=INTERNAL_FRAME_TYPE_RIG) {
   btn = new IconButton("/wellerix/icons/tsx_16x16.png");
   btn.setToolTipText(prefix + WindowNames.WINDOW_RIG);
   btn.setActionCommand("openTsx");
   btn.addActionListener(this);
   toolBar.add(btn);
  }
  // The wizard button also depends on the global wizard visibility setting.
  if(type!=INTERNAL_FRAME_TYPE_CALIB_WIZ && GlobalSettings.isWizardVisible()) {
   btn = new IconButton("/wellerix/icons/wizard-16x16.png");
   btn.setToolTipText(prefix + WindowNames.WINDOW_CALIB_WIZARD);
   btn.setActionCommand("openWiz");
   btn.addActionListener(this);
   toolBar.add(btn);
  }
  if(type!=INTERNAL_FRAME_TYPE_CONFIG) {
   btn = new IconButton("/wellerix/icons/preferences-system.png");
   btn.setToolTipText(prefix + WindowNames.WINDOW_CONFIG);
   btn.setActionCommand("openwebconf");
   btn.addActionListener(this);
   toolBar.add(btn);
  }
  if(type!=INTERNAL_FRAME_TYPE_THRESHOLD) {
   btn = new IconButton("/wellerix/icons/thresh16x16.png");
   btn.setToolTipText(prefix + WindowNames.WINDOW_THRESHOLD_EDITOR);
   btn.setActionCommand("openThreshold");
   btn.addActionListener(this);
   toolBar.add(btn);
  }
  toolBar.addSeparator();

  JButton netbrowser = new IconButton("/wellerix/icons/applications-internet.png");
  netbrowser.setToolTipText(prefix + WindowNames.WINDOW_WEB);
  netbrowser.setActionCommand("openBrowser");
  netbrowser.addActionListener(this);
  toolBar.add(netbrowser);

  JButton ttermcmd = new IconButton("/wellerix/icons/utilities-terminal.png");
  ttermcmd.setToolTipText(prefix + WindowNames.WINDOW_CNTTERM);
  // The command embeds address and port, e.g. address "dev" gives "openTtermdev:23", with 2223
  // below for the debug terminal; both buttons are disabled where Windows executables cannot run.
  ttermcmd.setActionCommand("openTterm" + address + ":23");
  ttermcmd.addActionListener(this);
  ttermcmd.setEnabled(SystemInfo.canRunWindowsExecutables());
  toolBar.add(ttermcmd);

  JButton ttermdbg = new IconButton("/wellerix/icons/utilities-terminal-debug_16x16.png");
  ttermdbg.setToolTipText(prefix + WindowNames.WINDOW_DBGTERM);
  ttermdbg.setActionCommand("openTterm" + address + ":2223");
  ttermdbg.addActionListener(this);
  ttermdbg.setEnabled(SystemInfo.canRunWindowsExecutables());
  toolBar.add(ttermdbg);

  return toolBar;
 }


  /**
   * ActionListener.
   * @param e The fired <code>ActionEvent</code>.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // An exit command fires "exit" here and then, since "exit" does not contain the address, also
    // "exit" plus the address below, so listeners see two events; the old value is the event time.
    if(e.getActionCommand().equalsIgnoreCase(actionExit)) {

        firePropertyChange(e.getActionCommand(), e.getWhen(), e.getActionCommand());
    }
    // Commands without the address get it appended to the property name, e.g. "openState" with
    // address "dev" fires "openStatedev"; terminal commands already contain it and fire unchanged.
    if(!e.getActionCommand().contains(address)) {

       firePropertyChange(e.getActionCommand()+address, e.getWhen(), e.getActionCommand());

    }
    else {
       firePropertyChange(e.getActionCommand(), e.getWhen(), e.getActionCommand());
   }
  }

    /**
     * Removes every property-change listener before unregistering from global settings, so no
     * later action reaches a former listener.
     */
    public void quit() {
        //remove all potentially cached references
        for(PropertyChangeListener pcl : this.getPropertyChangeListeners())
            this.removePropertyChangeListener(pcl);
        stopObservingGlobalSettings();
    }



 /**
  * Returns the internal bar
  * @return The file menu.
  */
 public JMenu getInternalBar() {
  return fileMenu;
 }

 /**
  * Builds a fresh toolbar on every call, possibly null.
  */
 public JToolBar getToolBar() {
  return createToolbar();
 }

 /**
  * Returns the type of the associated internal frame.
  * @return The type.
  */
 public int getType() {
  return type;
 }

 /**
  * Returns false, without registering, when the global observable is null.
  */
 public boolean observeGlobalSettings() {
     if(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE!=null) {
        GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
        return true;
     }
     return false;
 }
 public void stopObservingGlobalSettings() {
        if(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE!=null)
            GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
 }

}
