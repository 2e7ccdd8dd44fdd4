/*
 * Builds a settings panel that runs in one of two modes chosen by the constructor string. Chassis
 * mode has a chassis selector, a connect toggle, a chassis info panel and blade LEDs; network mode
 * strips those parts and keeps only the tab panel. Connecting creates one StateUpdate per SIP
 * device, pairs each with its descriptor as a SipNetworkDevice for the tab panel and starts the
 * updates; disconnecting quits them and empties the shared stateUpdateList. Property change events
 * from the child panels and the selector flow into handlePropertyChanges, which either recomputes
 * the UI state through checkState and changeState or shows and clears a timed status message.
 * setBettyBrowser must be called before any connect or selection call, because device lookups go
 * through that browser.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.gui.image.Cicon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import wellerix.basics.NetworkDevice;
import wellerix.basics.SipNetworkDevice;
import wellerix.basics.XPortHandler;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.ParameterDefinition;
import zennotra.tb2basics.StateUpdate;

/**
 *
 * NetworkSettingsCommPanel is the main panel component of the NetworkSettingsWindow.
 * It contains subcomponents like ChassisSettingsInfoPanel and NetworkSettingsTabPanel
 * and is responsible to connect to specified network devices and to supervise them.
 *
 * NetworkSettingsCommPanel
 * requires BettyBrowser, XPortHandler
 *
 */
@SuppressWarnings("serial")
public class NetworkSettingsCommPanel extends javax.swing.JPanel
{

  // STRINGS
  private static final long SHOW_STATUS_MESSAGE_TIME = 15000; // 15 seconds
  /**
   * Labels swapped onto the connect toggle button as it is selected and deselected.
   */
  private static final String CONNECT = "Connect";
  private static final String DISCONNECT = "Disconnect";
  /**
   * Tooltip texts for chassisSelectedIconLabel, one per state, applied through changeState;
   * network mode passes null instead and never shows them.
   */
  private static final String STATE_NO_CHASSIS_FOUND_TEXT = "No chassis available.";
  private static final String STATE_NONE_SELECTED_TEXT = "Select a chassis to start.";
  private static final String STATE_SELECTED_AND_CONNECTED_TEXT = "";
  private static final String STATE_SELECTED_AND_NOT_CONNECTED_TEXT = "Press connect to connect to Chassis.";
  private static final String STATE_UNSELECTED_AND_CONNECTED_TEXT = "The chassis you have chosen is no longer available in the network. Please disconnect.";

  // STATES
  private static final int STATE_NO_CHASSIS_FOUND = 0;
  /**
   * The values are only compared for equality in changeState and checkState;
   * STATE_NETWORK_SETTINGS_MODE is assigned directly, and checkState never picks it, it only
   * carries it over.
   */
  private static final int STATE_NONE_SELECTED = 1;
  private static final int STATE_SELECTED_AND_CONNECTED = 2;
  private static final int STATE_SELECTED_AND_NOT_CONNECTED = 3;
  private static final int STATE_UNSELECTED_AND_CONNECTED = 4;
  private static final int STATE_NETWORK_SETTINGS_MODE = 5;

  /**
   * Set once by the constructor and compared case-insensitively against "networksets" and
   * "chassissets" throughout; any other value skips both mode set-ups.
   */
  private String windowType;
  
  //---Data------------------------------------------------------------------------------------------------------------
  private final List<StateUpdate> stateUpdateList = Collections.synchronizedList(new ArrayList<StateUpdate>());
  /**
   * Device browser used for slot lookups and address lists; it stays null until setBettyBrowser is
   * called, and every lookup dereferences it.
   */
  private BettyBrowser bb;
  
  //---Icons-----------------------------------------------------------------------------------------------------------
  private static final ImageIcon warningHintIcon = Cicon.SeverityWarning.getIcon();
  /**
   * Blank icon for states that need no hint, so the label swaps to an empty image instead of a
   * warning or error sign.
   */
  private static final ImageIcon emptyIcon = new ImageIcon(
          NetworkSettingsCommPanel.class.getResource("/wellerix/icons/emptyIcon_16.png"));
  private static final ImageIcon disconnIcon = Cicon.Disconnected.getIcon();

  //---state control---------------------------------------------------------------------------------------------------
  private int state = -1;

  //---threads---------------------------------------------------------------------------------------------------------
  private Thread clearStatusMessageThread = null;
  /**
   * Printed in the log line when a clear-timer thread is interrupted.
   */
  private int msgCounter = 1;

  //===Constructor===================================================================================================
  /**
   * Creates new NetworkSettingsCommPanel.
   */
  public NetworkSettingsCommPanel(String identifier)
  {
    // The components are built before either mode set-up runs, because both set-ups change, hide
    // or remove them.
    this.windowType = identifier;
    initComponents();
    
    // depending on the window type do some changes to the GUI
    if (this.windowType.equalsIgnoreCase("networksets")) {
        initiateNetworkType();
    }
    else if (this.windowType.equalsIgnoreCase("chassissets")) {
        initiateChassisType();
    }
    
    // Bound last, on this panel with WHEN_IN_FOCUSED_WINDOW, so the shortcut works in both modes
    // once the window has focus.
    createKeyBindings();  
  }
  
  //===Initate chassis type===========================================================================================
  /**
   * This function is called if this whole panel is used for a ChassisSettingsWindow.
   * It will perform some adjustments to the GUI and set properties for some elements.
   */
  private void initiateChassisType() {
      // state starts at -1, so this first call always passes the equality check in changeState and
      // leaves the button, selector and panels disabled with the no-chassis icon.
      changeState(STATE_NO_CHASSIS_FOUND);
      
      // adjust size
      setSize(getMinimumSize());

      // listener for events from chassisSettingsInfoPanel
      chassisSettingsInfoPanel.addPropertyChangeListener(new PropertyChangeListener() {

          public void propertyChange(PropertyChangeEvent evt) {
              // Both child panels report through the same handler, so a "selchanged" event from
              // either one re-runs checkState.
              handlePropertyChanges(evt);
          }
      });

      // listener for events from networkSettingsTabPanel
      networkSettingsTabPanel.addPropertyChangeListener(new PropertyChangeListener() {

          public void propertyChange(PropertyChangeEvent evt) {
              handlePropertyChanges(evt);
          }
      });      
  }
  
  //===Initiate Network Type==========================================================================================
  /**
   * This function is called if this whole panel is used for a NetworkSettingsWindow.
   * It will perform some adjustments to the GUI, disables the topPanel with all its
   * elements, which is only necessary in a ChassisSettingsWindow and will set some
   * properties.
   */
  private void initiateNetworkType() {
      // Set directly rather than through changeState, so applyStateChange is not run here and the
      // tab panel keeps whatever enabled flag it already had.
      state = STATE_NETWORK_SETTINGS_MODE;

      // adjust size
      Dimension dim = getPreferredSize();
      // The freed height is the top panel's preferred height plus 10; for example with the 425
      // preferred height from initComponents and a 100-pixel top panel the new height is 425 - 100
      // - 10 = 315, while the width stays.
      setPreferredSize(new Dimension((int)dim.getWidth(), (int)dim.getHeight() - (int) chassisBackPanel.getPreferredSize().getHeight() - 10));
      setMinimumSize(getPreferredSize());
      setSize(getMinimumSize());

      // listener for events from networkSettingsTabPanel
      networkSettingsTabPanel.addPropertyChangeListener(new PropertyChangeListener() {

          public void propertyChange(PropertyChangeEvent evt) {
              handlePropertyChanges(evt);
          }
      });

      // disable border
      networkSettingsTabPanel.setBorder(null);
      
      // disable the top panel "chassisBackPanel"
      for(Component c: chassisBackPanel.getComponents()) {
          // getComponents returns an array, so removing each child inside the loop does not
          // disturb the iteration.
          c.setVisible(false);
          chassisBackPanel.remove(c);
          c = null;
      }
      chassisBackPanel.setVisible(false);
      remove(chassisBackPanel);
      // From here on chassisBackPanel and ledPanel are null in network mode; later uses of them
      // are either behind a chassissets check or reached only through the connect button, which
      // this mode never enables.
      chassisBackPanel = null;

      // disable the led panel
      ledPanel.setVisible(false);
      bottomPanel.remove(ledPanel);
      ledPanel = null;
      
      // Repaints so the removed top area and LED panel vanish at once.
      repaint();
  }

  //===Create the blade leds==========================================================================================
  private void createLedLabels(int maxBladeNum, List<Integer> online) {
    // Slots run from 1 to maxBladeNum, and a slot shows the green LED only when its number is in
    // online; for example maxBladeNum 8 with online [1, 3] gives green on 1 and 3 and black on the
    // other six.
    for (int i = 1; i <= maxBladeNum; i++) {
      String index = String.valueOf(i);
      JLabel blade = new JLabel(index);
      // Keeps the font family, drops bold and sets size 9.
      blade.setFont(blade.getFont().deriveFont(
              blade.getFont().getStyle() & ~java.awt.Font.BOLD, 9));
      blade.setText(index);
      blade.setToolTipText("Blade " + index);
      blade.setIconTextGap(1);
      if (online.contains(i)) {
        blade.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/green_led_small.png")));
      }
      else {
        blade.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/black_led_small.png")));
      }
      
      // Labels are appended in slot order; the one-row GridLayout gives each its own column, and
      // connectChassis later finds slot 1 by this text.
      ledPanel.add(blade);
    }
  }

  //===PropertyChanges================================================================================================
  private void handlePropertyChanges(PropertyChangeEvent evt) {
    // Names are matched by prefix, so any suffix after "selchanged", "msgshow" or "msgremove"
    // still selects that branch.
    if (evt.getPropertyName().startsWith("selchanged")) {
      checkState();
    } 
    else if (evt.getPropertyName().startsWith("msgshow")) {
      showStatusMessage(String.valueOf(evt.getNewValue()));
    } else if (evt.getPropertyName().startsWith("msgremove")) {
      removeStatusMessage();
    } else {
        // unknown events are only reported while factory mode is active
        if(chassisSettingsInfoPanel != null && chassisSettingsInfoPanel.getFactoryMode())
            showStatusMessage("Unknown propertyChange received on NetworSettingsCommPanel.");
    }
  }

  //===ShowStatusMessage==============================================================================================
  private void showStatusMessage(String msg) {
    // The timer is restarted before the text is set, so an older timer can no longer clear this
    // newer message.
    startStatusMessageTimer();
    statusLabel.setText(msg);
  }

  //===RemoveStatusMessage============================================================================================
  private void removeStatusMessage() {
    // A single space rather than an empty string keeps the label at its text height, matching the
    // initial text set in initComponents.
    statusLabel.setText(" ");
  }

  //===Start the status message timer================================================================================
  private void startStatusMessageTimer() {
    // Interrupting the running timer ends its sleep early, and its catch branch only logs, so it
    // never clears the label; a message at 0 s followed by another at 5 s leaves the label cleared
    // at 20 s, not 15 s.
    if (clearStatusMessageThread != null) {
      clearStatusMessageThread.interrupt();
      clearStatusMessageThread = null;
    }

    clearStatusMessageThread = new Thread(new Runnable() {

      public void run() {
        try {
          Thread.sleep(SHOW_STATUS_MESSAGE_TIME);
          removeStatusMessage();
          // Reset only when the full wait ran out; an interrupted thread leaves the field to the
          // call that replaced it.
          clearStatusMessageThread = null;
        }
        catch (InterruptedException e) {
          System.err.println("NetworkSettingsCommPanel_ClearStatusMessageThread " + String.valueOf(msgCounter) + "  has been terminated");
        }
      }
    },
            "NetworkSettingsCommPanel_ClearStatusMessageThread");

    clearStatusMessageThread.start();
  }

  //===Implementation=================================================================================================
  //===Get all SIPs for a given chassis===============================================================================
  private LinkedList<BettyDeviceDescriptor> getAllSIPsInChassis(String chassisID) {
    // Slots 1 to 9 are probed in order, so the list is sorted by slot with empty slots skipped,
    // and its first element is the lowest occupied slot.
    LinkedList<BettyDeviceDescriptor> list = new LinkedList<BettyDeviceDescriptor>();
    for (int i = 1; i <= 9; i++) {
      // device type 7 selects SIP devices
      BettyDeviceDescriptor tmp = bb.getBettyInChassis(new int[]{7}, i, chassisID);
      if (tmp != null) {
          list.add(tmp);
      }
    }
    
    return list;
  }

  //===Connect to all devices in the given chassis====================================================================
  private boolean connectChassis(String chassisID) {
    // Any exception, including get(0) on an empty list when no SIP is found in any slot, is caught
    // here and turns into false.
    try {
      // get all valid SIPs in this chassis
      LinkedList<BettyDeviceDescriptor> connList = getAllSIPsInChassis(chassisID);
      
      // initiate all state updates
      LinkedHashMap<BettyDeviceDescriptor, StateUpdate> items = new LinkedHashMap<BettyDeviceDescriptor, StateUpdate>();
      // The lowest-slot device feeds the chassis info panel, and it gets the same chassis
      // mnemonics as every other device.
      StateUpdate firstUpdate = new StateUpdate(connList.get(0).getIPString());
	  addAllMnemos(firstUpdate);
      stateUpdateList.add(firstUpdate);
      
      // this is the blade for the ChassisSettingsInfo
      chassisSettingsInfoPanel.setBettyDeviceDescriptor(connList.get(0));
      chassisSettingsInfoPanel.setStateUpdate(firstUpdate);
      chassisSettingsInfoPanel.setFactoryMode(GlobalSettings.isManufacturingMode());

      items.put(connList.get(0), firstUpdate);
      List<Integer> online = new ArrayList<Integer>();
      // The first device is recorded as slot 1 rather than by its own device number, while the
      // rest use getDeviceNumber.
      online.add(1);
      // subList(1, size) skips the first device; for a chassis with a single SIP it is empty and
      // only slot 1 is online.
      for (BettyDeviceDescriptor bc : connList.subList(1, connList.size())) {
        StateUpdate update = new StateUpdate(bc.getIPString());
        addAllMnemos(update);
        stateUpdateList.add(update);
        online.add(bc.getDeviceNumber());
        items.put(bc, update);
      }

      initNetworkSettingsTabPanel(items);
	  // The one-second pause sits between starting the updates and reading the chassis revision
	  // below.
	  Thread.sleep(1000);
      
      // number of blade slots depends on the chassis revision
      int maxBladeNum = chassisSettingsInfoPanel.getChassisRevision() == 0 ? 9 : 8;
      
      // init the leds
      createLedLabels(maxBladeNum, online);
      
      // share references of the leds with networksettingstab
      networkSettingsTabPanel.setChassisLabels(ledPanel);
      
      // share reference to ledLabel1 with the chassisSettingsPanelInfo
      for(Component l: ledPanel.getComponents()) {
          // Every child here is a JLabel made by createLedLabels, so the cast holds; the search
          // stops at the label whose text is 1, which exists because slots start at 1 and
          // maxBladeNum is 8 or 9.
          if (((JLabel)l).getText().equalsIgnoreCase("1")) {
              chassisSettingsInfoPanel.setChassisLabel( (JLabel)l);
              break;
          }
      }      
    }
    catch (Exception e) {
      // Returning false makes the button handler call disconnectAll, which quits any updates
      // already added to stateUpdateList.
      System.err.println("Error while trying to initate StateUpdates.");
      return false;
    }

    return true;
  }

  //===Connect to all given devices===================================================================================
  private boolean connectNetwork(LinkedList<BettyDeviceDescriptor> sips) {
    // Unlike connectChassis, no chassis mnemonics are added and no LEDs are built; each descriptor
    // gets a StateUpdate keyed by it, in list order, and an empty list hands an empty device list
    // to the tab panel.
    try {
      List<Integer> online = new LinkedList<Integer>();
      LinkedHashMap<BettyDeviceDescriptor, StateUpdate> items = new LinkedHashMap<BettyDeviceDescriptor, StateUpdate>();
      for (BettyDeviceDescriptor bc : sips) {
        StateUpdate tmp = new StateUpdate(bc.getIPString());
        stateUpdateList.add(tmp);
        items.put(bc, tmp);
      }

      initNetworkSettingsTabPanel(items);
    }
    catch (Exception e) {
      System.err.println("Error while trying to initate StateUpdates.");
      return false;
    }

    return true;
  }

  //===Init NetworkSettings Tab Panel=================================================================================
  private void initNetworkSettingsTabPanel(LinkedHashMap<BettyDeviceDescriptor, StateUpdate> sips) throws Exception {
      // Devices are built in the map's insertion order, which is the order in which the callers
      // put the descriptors.
      List<NetworkDevice> devices = new LinkedList<NetworkDevice>();
      for (Map.Entry<BettyDeviceDescriptor, StateUpdate> entry : sips.entrySet()) {
          devices.add(new SipNetworkDevice(entry.getKey(), entry.getValue()));
      }
    
      networkSettingsTabPanel.setDevices(devices);
      
    // finally start all stateupdates
    for (StateUpdate su : sips.values()) {
      // Started only after setDevices, so the tab panel already holds every device when the
      // updates begin, each with the argument 5000.
      su.startStateUpdate(5000);
    }
  }

  //===Disconnect/Quit all stateUpdates===============================================================================
  private boolean disconnectAll() {
    // Teardown runs the child panels first, then every StateUpdate, and clears the list last; the
    // empty list is what checkState reads as not connected.
    try {
        // the following is only for ChassisSettings
        if(windowType.equalsIgnoreCase("chassissets")) {

            // disable all leds
            for (Component c : ledPanel.getComponents()) {
                // LED labels are removed so a later connect builds a fresh set instead of
                // appending to the old one.
                c.setVisible(false);
                ledPanel.remove(c);
                c = null;
            }
            
            chassisSettingsInfoPanel.quit();
            chassisSettingsInfoPanel.setConnected(false);
        }
        
        networkSettingsTabPanel.quit();
        for (StateUpdate su : stateUpdateList) {
            su.quit();
        }
        stateUpdateList.clear();        
        
        return true;
    }
    catch (Exception e) {
        System.err.println("Error while trying to initate StateUpdates.");
        return false;
    }
  }

  //===Add all mnemonics to StateUpdate instance===================================================================
  private void addAllMnemos(StateUpdate su) {
    // Called only from connectChassis; updates created by connectNetwork get no parameters from
    // this panel.
    addChassisMnemosToStateUpdate(su);    
  }

  //===AddChassisMnemonics to StateUpdate type========================================================================
  private void addChassisMnemosToStateUpdate(StateUpdate su)
  {  
    // Five mnemonics are registered with their value types, and the query strings queued below
    // cover csn, cnm, cbr and cbx.
    su.addParameter("csn", ParameterDefinition.TYPE_STRING);
    su.addParameter("cnm", ParameterDefinition.TYPE_STRING);
    su.addParameter("cbr", ParameterDefinition.TYPE_INT);
    su.addParameter("cbx", ParameterDefinition.TYPE_STRING);
	su.addParameter("ciw", ParameterDefinition.TYPE_STRING);
    su.addToUpdate("[?csn]");
    su.addToUpdate("[?cnm]");
    su.addToUpdate("[?cbr]");
    su.addToUpdate("[?cbx]");
  }

  //===Helper for applying states=====================================================================================
  private void applyStateChange(boolean connBtnEnabled,
          boolean chassisComboEnabled,
          boolean panelsEnabled,
          String tooltipText,
          ImageIcon icon) {
    // the following is only necessary if this panel is used for a ChassisSettingsWindow
    if (windowType.equalsIgnoreCase("chassissets")) {
        // The selector, button, info panel and icon label are touched only in this branch, since
        // network mode has removed the top area that holds them.
        enableChassisCombo(chassisComboEnabled);

        // Connect Button
        if (connectToggleBtn.isEnabled() != connBtnEnabled) {
          connectToggleBtn.setEnabled(connBtnEnabled);
        }

        // chassis info
        if (chassisSettingsInfoPanel.isEnabled() != panelsEnabled) {
          chassisSettingsInfoPanel.setEnabled(panelsEnabled);
        }

        // Icon for errors and hints
        chassisSelectedIconLabel.setToolTipText(tooltipText);
        chassisSelectedIconLabel.setIcon(icon);
    }
    
    // enable/disable the network panels - this type has no StatusIcons by default
    if (networkSettingsTabPanel.isEnabled() != panelsEnabled) {
        networkSettingsTabPanel.setEnabled(panelsEnabled);
    }
    
  }

  //===ChangeState====================================================================================================
  private void changeState(int state) {
    // A repeated state is ignored, so checkState only reapplies widgets when the state it computes
    // differs.
    if (this.state == state) {
      return;
    }
    this.state = state;

    // Flags go in the order button, selector, panels; STATE_SELECTED_AND_NOT_CONNECTED enables the
    // button and selector but keeps the panels off until a connect succeeds, while
    // STATE_UNSELECTED_AND_CONNECTED turns everything on so the user can still disconnect.
    switch (this.state) {
      case STATE_NO_CHASSIS_FOUND:
        applyStateChange(false, false, false, STATE_NO_CHASSIS_FOUND_TEXT, disconnIcon);
        break;
      case STATE_NONE_SELECTED:
        applyStateChange(false, true, false, STATE_NONE_SELECTED_TEXT, warningHintIcon);
        break;
      case STATE_SELECTED_AND_CONNECTED:
        applyStateChange(true, false, true, STATE_SELECTED_AND_CONNECTED_TEXT, emptyIcon);
        break;
      case STATE_SELECTED_AND_NOT_CONNECTED:
        applyStateChange(true, true, false, STATE_SELECTED_AND_NOT_CONNECTED_TEXT, emptyIcon);
        break;
      case STATE_UNSELECTED_AND_CONNECTED:
        applyStateChange(true, true, true, STATE_UNSELECTED_AND_CONNECTED_TEXT, warningHintIcon);
        break;
      case STATE_NETWORK_SETTINGS_MODE:
        // Null tooltip and icon are never applied here, because applyStateChange uses them only in
        // its chassis-mode branch.
        applyStateChange(false, false, true, null, null);
        break;
    }
  }

  //===CheckState-----------------------------------------------------------------------------------------------------
  private void checkState() {
      // Starts from the current state, so outside chassis mode the same state is passed back and
      // changeState returns at once.
      int newState = this.state;
      
    // the following part is only necessary if this panel is used for ChassisSettingsWindow
    if (windowType.equalsIgnoreCase("chassissets")) {

        boolean noChassis = activeChassisComboBox.isEmpty();
        // A selection counts only if the item is non-null and its text is non-empty.
        boolean chassisSelected = activeChassisComboBox.getSelectedItem() != null && !String.valueOf(activeChassisComboBox.getSelectedItem()).isEmpty();
        // Being connected is read from stateUpdateList, which a connect fills and disconnectAll
        // empties.
        boolean noSU = stateUpdateList.isEmpty();

        // Worked through: chassis listed, one selected, nothing connected gives
        // STATE_SELECTED_AND_NOT_CONNECTED; list emptied while updates run gives
        // STATE_UNSELECTED_AND_CONNECTED; chassis listed with updates running gives
        // STATE_SELECTED_AND_CONNECTED whether or not a selection shows.
        if (noChassis && !noSU) {
          newState = STATE_UNSELECTED_AND_CONNECTED;
        }
        else if (noChassis) {
          newState = STATE_NO_CHASSIS_FOUND;
        }
        else if (!noChassis && noSU && chassisSelected) {
          newState = STATE_SELECTED_AND_NOT_CONNECTED;
        }
        else if (!noChassis && noSU) {
          newState = STATE_NONE_SELECTED;
        }
        else if (!noChassis && !noSU) {
          newState = STATE_SELECTED_AND_CONNECTED;
        }
    }
    
    changeState(newState);
  }

  //===EnableChassisCombo--------------------------------------------------------------------------------------------
  private void enableChassisCombo(boolean enable) {
    if (activeChassisComboBox.isEnabled() != enable) {
      activeChassisComboBox.setEnabled(enable);
    }
  }

  //===Quit NetworkSettingsCommPanel==================================================================================
  public void quit() {
    // Same teardown as pressing disconnect, but the button text and selector browsing are left as
    // they are.
    disconnectAll();
  }

  //===initComponents-------------------------------------------------------------------------------------------------
  private void initComponents() 
  {
    centerPanel = new javax.swing.JPanel();
    networkSettingsTabPanel = new wellerix.panels.NetworkSettingsTabPanel();
    bottomPanel = new javax.swing.JPanel();
    statusLabel = new javax.swing.JLabel();
    ledPanel = new javax.swing.JPanel();
    chassisBackPanel = new javax.swing.JPanel();
    topPanel = new javax.swing.JPanel();
    connectToggleBtn = new javax.swing.JToggleButton();
    activeChassisComboBox = new zennotra.tb2gui.components.ChassisSelectorComboBox();
    chassisSelectedIconLabel = new javax.swing.JLabel();
    chassisSettingsInfoPanel = new wellerix.panels.ChassisSettingsInfoPanel();

    // The width is unbounded while the height stays at 425.
    setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 425));
    setMinimumSize(new java.awt.Dimension(525, 425));
    setPreferredSize(new java.awt.Dimension(525, 425));
    setLayout(new java.awt.BorderLayout());

    // The tab panel fills its cell in both directions with weight 1, so it takes all spare space
    // in the centre.
    centerPanel.setLayout(new java.awt.GridBagLayout());

    networkSettingsTabPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Network Settings"));
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
    centerPanel.add(networkSettingsTabPanel, gridBagConstraints);

    add(centerPanel, java.awt.BorderLayout.CENTER);

    // The status label at gridx 0 takes the spare width, while the LED panel at gridx 1 keeps its
    // preferred width.
    bottomPanel.setLayout(new java.awt.GridBagLayout());

    statusLabel.setFont(statusLabel.getFont().deriveFont(10.0f));
    statusLabel.setText(" ");
    statusLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder(java.awt.Color.white, null));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
    bottomPanel.add(statusLabel, gridBagConstraints);

    // One row and as many columns as labels added, with a 3-pixel horizontal gap.
    ledPanel.setLayout(new java.awt.GridLayout(1, 0, 3, 0));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
    bottomPanel.add(ledPanel, gridBagConstraints);

    add(bottomPanel, java.awt.BorderLayout.SOUTH);

    chassisBackPanel.setLayout(new java.awt.GridBagLayout());

    topPanel.setLayout(new java.awt.GridBagLayout());

    connectToggleBtn.setText("Connect");
    // Starts disabled; only applyStateChange in chassis mode turns it on.
    connectToggleBtn.setEnabled(false);
    connectToggleBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        connectToggleBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
    topPanel.add(connectToggleBtn, gridBagConstraints);

    activeChassisComboBox.setEnabled(false);
    // Every property change of the selector, including ones Swing fires for its own properties,
    // goes to handlePropertyChanges, where names outside the three prefixes land in the last
    // branch.
    activeChassisComboBox.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        activeChassisComboBoxPropertyChange(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    topPanel.add(activeChassisComboBox, gridBagConstraints);

    // Initial icon and tooltip, shown until changeState applies a state; chassis mode replaces
    // them during construction.
    chassisSelectedIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png")));
    chassisSelectedIconLabel.setToolTipText("No chassis available.");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
    topPanel.add(chassisSelectedIconLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 5);
    chassisBackPanel.add(topPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    chassisBackPanel.add(chassisSettingsInfoPanel, gridBagConstraints);

    // The whole top area sits in NORTH, so network mode can remove it in one piece.
    add(chassisBackPanel, java.awt.BorderLayout.NORTH);
  }

  //===Connect button action listener=================================================================================
  private void connectToggleBtnActionPerformed(java.awt.event.ActionEvent evt)
  {
    // isSelected already reflects the toggle after the click, so true means the user just asked to
    // connect.
    if (connectToggleBtn.isSelected()) {
        // A failed connect is taken back, so the button stays "Connect" and browsing goes on.
        if (!connectChassis(activeChassisComboBox.getExtractedSelectedItem())) {
          disconnectAll();
          // Deselecting in code fires no action event, so this handler does not run a second time.
          connectToggleBtn.setSelected(false);
        }
        else {
          connectToggleBtn.setText(DISCONNECT);
          // Browsing for SIPs is paused while connected and resumed on disconnect below.
          activeChassisComboBox.browseSIPs(false);
        }
    }
    else {
      disconnectAll();
      connectToggleBtn.setText(CONNECT);
      activeChassisComboBox.browseSIPs(true);
    }
    
    // Runs after either branch so the button, selector and panels match the new contents of
    // stateUpdateList.
    checkState();
  }


  private void activeChassisComboBoxPropertyChange(java.beans.PropertyChangeEvent evt)
  {
    handlePropertyChanges(evt);
  }

  /**
   * Toggles factory mode on the chassis info panel; the flag gates the unknown-event message in
   * handlePropertyChanges, and each chassis connect resets it from GlobalSettings.
   */
  AbstractAction activateFactoryModeAction = new AbstractAction()
  {

    public void actionPerformed(ActionEvent e)
    {
      if (chassisSettingsInfoPanel.getFactoryMode()) 
      {
        chassisSettingsInfoPanel.setFactoryMode(false);
      } 
      else 
      {
        chassisSettingsInfoPanel.setFactoryMode(true);
      }
    }
  };
  /**
   * Assigned by initComponents; in network mode chassisBackPanel and ledPanel are set to null
   * after set-up.
   */
  private zennotra.tb2gui.components.ChassisSelectorComboBox activeChassisComboBox;
  private javax.swing.JPanel bottomPanel;
  private javax.swing.JPanel centerPanel;
  private javax.swing.JPanel chassisBackPanel;
  private javax.swing.JLabel chassisSelectedIconLabel;
  private wellerix.panels.ChassisSettingsInfoPanel chassisSettingsInfoPanel;
  private javax.swing.JToggleButton connectToggleBtn;
  private javax.swing.JPanel ledPanel;
  private wellerix.panels.NetworkSettingsTabPanel networkSettingsTabPanel;
  private javax.swing.JLabel statusLabel;
  private javax.swing.JPanel topPanel;

  private void createKeyBindings()
  {
    // Factory Mode
    InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
    // Ctrl+Shift+Alt+F in either mode; in network mode the info panel still exists, though it is
    // no longer shown.
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK |
            KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "factoryMode");
    ActionMap amap = getActionMap();
    amap.put("factoryMode", activateFactoryModeAction);
  }

  //===SetBettyBrowser================================================================================================
  public void setBettyBrowser(BettyBrowser bb) {
    // Kept in both modes because connectChassis and setSelection look devices up through it; only
    // chassis mode hands it to the selector.
    this.bb = bb;
    
    // this shall only be executed for ChassisSettingsWindow
    if(windowType.equalsIgnoreCase("chassissets")) {
        activeChassisComboBox.setSIPBrowser(bb);
    }
  }

  //===SetXPortHandler================================================================================================
  public void setXPortHandler(XPortHandler xpHandler) {
    // Forwarded in both modes; in network mode the info panel is detached but still referenced.
    chassisSettingsInfoPanel.setXPortHandler(xpHandler);
  }

  //===setPreSelection================================================================================================
  public void setPreSelection(String chassisID) {
    // checkState runs before the click so the selected-and-not-connected state can enable the
    // button; if the button is still disabled, doClick fires no action and nothing connects.
    activeChassisComboBox.selectChassis(chassisID);
    checkState();
    connectToggleBtn.doClick();
  }
  
  //===setSelection===================================================================================================
  public void setSelection(String ip) {
      // Addresses are split on ';' and matched case-insensitively against the type-7 address list;
      // "a;b" yields the descriptors for a, then b, and an address with no match is dropped.
      String[] s = ip.split(";");
      LinkedList<BettyDeviceDescriptor> sips = new LinkedList<BettyDeviceDescriptor>();
      // device type 7 selects SIP devices
      List<BettyDeviceDescriptor> betty = bb.getAddressList(new int[]{7});
      for(String str: s) {
          for(BettyDeviceDescriptor bc: betty) {
            if(str.equalsIgnoreCase(bc.getIPString()))
                sips.add(bc);
          }
      }
      
      setSelection(sips);
  }
  
  //===setSelection===================================================================================================
  public void setSelection(BettyDeviceDescriptor bc) {
      // Wraps the single descriptor so it takes the same list path as the other overloads.
      LinkedList<BettyDeviceDescriptor> sips = new LinkedList<BettyDeviceDescriptor>();
      sips.add(bc);
      
      setSelection(sips);
  }
  
  //===setSelection===================================================================================================
  public void setSelection(LinkedList<BettyDeviceDescriptor> sips) {
    // The network-mode connect path: each descriptor becomes a device in the tab panel with its
    // own started StateUpdate.
    connectNetwork(sips);
  }

  //===getWindowType==================================================================================================
  public String getWindowType() {
      // Returns the identifier exactly as passed to the constructor, in its original case.
      return this.windowType;
  }

}
