/*
 * Shows a window of eight per-device reset buttons plus "Reset All" and "Assign to" for one
 * chassis, and passes clicks on to an XPortHandler. setXPortHandler must be called after
 * construction: it stores the handler and chassis, registers the dialog as an Observer of the
 * handler's two browsers, and triggers the first view refresh. actionPerformed decodes button
 * clicks from action command strings and hands them to the handler. Browser notifications arrive
 * in update, which refreshes icons, tooltips, title and enabled state. A temporary status bar is
 * added below the buttons on request and removed after a fixed delay, and quit deregisters the
 * observers and disposes the window.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;

import zennotra.tb2basics.FlexCCUtilities;

/**
 * Dialog to control the reset device assigned to a chassis.
 * Pressing a button here issues a reset request to the XPortHandler.
 */
public class XPortControlDialog extends JDialog
implements Observer, ActionListener, XPortUtilities
{
   
   // ---------------------------------------------------------------------------
   //  static class members:
   private static final String WINDOW_TYPE = "Reset Control";
   /**
    * Title shown from construction until checkAssignment replaces it with one built by
    * generateDialogTitle.
    */
   private static final String DEFAULT_TITLE = WINDOW_TYPE + " --- No assignment found";
   /**
    * Milliseconds the status bar stays visible, so 15000 means 15 seconds before showStatusBar's
    * thread hides it again.
    */
   private static final long SLEEP_STATUSBAR_SHOWTIME = 15000;
   
   // ---------------------------------------------------------------------------
   //  members:
   // icons
   private final ImageIcon connectedIcon;
   /**
    * disconnectedIcon is the starting and disabled icon of every blade button. updateResetBtns
    * swaps in connectedIcon for blades the handler reports as available.
    */
   private final ImageIcon disconnectedIcon;
   private final ImageIcon xportIcon;
   private final ImageIcon resetAllIcon;
   private final ImageIcon sip2900ResetSmall;
   
   // handler
   private XPortHandler xpHandler;
   /**
    * Stays null until setXPortHandler supplies it or looks it up from a mac. Title, assignment,
    * button-update and mac lookups treat null as "no assignment".
    */
   private String chassisID = null;
   
   // size for resizing
   private Dimension oldDim = null;
   
   /**
    * Initializes a modal or modeless Dialog 
    */
   public XPortControlDialog(
      Window parent,
      boolean isModal)
   {
      // The parent window and the modality flag go to JDialog; all content is built by
      // initComponents and initializeBtns afterwards.
      super(parent,
         ((isModal)
         ? Dialog.ModalityType.APPLICATION_MODAL
         : Dialog.ModalityType.MODELESS));
      
      this.connectedIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));
      this.disconnectedIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
      this.xportIcon = new ImageIcon(getClass().getResource("/wellerix/icons/resetIcon_16x16_2.png"));
      this.resetAllIcon = new ImageIcon(getClass().getResource("/wellerix/icons/resetAll.png"));
      this.sip2900ResetSmall = new ImageIcon(getClass().getResource("/wellerix/icons/SIP2900ResetOverlay_small.png"));
      initComponents();
      
      //Statusbar
      this.bottomPanel.setVisible(false);
      // initComponents adds bottomPanel to the south of mainPanel. It is taken out here so the
      // dialog opens without a status bar, and showStatusBar adds it back only while a message is
      // shown.
      this.mainPanel.remove(bottomPanel);
      this.repaint();
      
      // Initialize blade Buttons
      initializeBtns();

      // Set preferred size
      Dimension dim = this.bladesPanel.getPreferredSize();
      // Width is the blade panel's preferred width plus 20 pixels of margin. The preferred height
      // is 300, but the starting size is only 160 pixels tall.
      this.setPreferredSize(new Dimension((int)dim.getWidth() + 20, 300));
      this.setSize(new Dimension((int)dim.getWidth() + 20, 160));
      
      // Set location
      if (parent != null) {
         // Places the dialog about a quarter of the way into the parent. For a parent at x=100
         // with width 800 this gives 100+800-400-200 = 300, and the y value is worked out the same
         // way.
         setLocation((parent.getX() + parent.getWidth() ) - (parent.getWidth() / 2) - (parent.getWidth()/4),
            (parent.getY() + parent.getHeight()) - (parent.getHeight()/2) - (parent.getHeight()/4));
      }
        
      // Input actions
      final ActionEvent closeEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,"close");
      // Closing from the title bar, like ESC, goes through closeBtnActionPerformed to quit, so
      // observers are deregistered before the dialog is disposed.
      this.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent we) {
            closeBtnActionPerformed(closeEvent);
         }
      });
      
      // Shared by the ESC key binding below. It reuses the same synthetic "close" event as the
      // window listener.
      Action actionListener = new AbstractAction() {
         public void actionPerformed(ActionEvent actionEvent) {
            closeBtnActionPerformed(closeEvent);
         }
      };
   
      // ESC and CLOSE keystrokes
      InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      // WHEN_IN_FOCUSED_WINDOW lets ESC close the dialog whichever child component has focus.
      inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
      rootPane.getActionMap().put("ESCAPE", actionListener);
      
      // set icon
      setIconImage(this.xportIcon.getImage());
      
      // At this point no handler or chassis is known yet, so the placeholder title is used.
      setDialogTitle(DEFAULT_TITLE);
   }
   
   /**
    * Initialisiert die 8 Buttons (Blades).
    * Setzt bei jedem Button die ActionCommands(resetsingle#bladeID),
    * tooltiptexte, texte, icons,..
    */
   private void initializeBtns()
   {
      // Creates the blade buttons in grid row 0, columns 0 to 7. Each one starts with the
      // disconnected icon until updateResetBtns learns which blades are available.
      for(int i = 0; i < 8; i++) {
         GridBagConstraints gc = new GridBagConstraints();
         gc.gridy = 0;
         gc.gridx = i;
         gc.insets = new Insets(0, 2, 0, 2);
         // Blade numbers are 1-based, so column 0 holds "Device 1" and column 7 holds "Device 8".
         String bladeID = String.valueOf(i + 1);
         JButton btn = new JButton("Device " + bladeID, disconnectedIcon);
         btn.setIconTextGap(3);
         btn.setDisabledIcon(disconnectedIcon);
         // For example "resetsingle#3". actionPerformed strips "reset" and handleResetRequest
         // splits on "#" to get blade 3.
         btn.setActionCommand("resetsingle#" + bladeID);
         btn.setDoubleBuffered(true);
         btn.setHorizontalTextPosition(SwingConstants.CENTER);
         btn.setVerticalTextPosition(SwingConstants.BOTTOM);
         btn.setMargin(new Insets(2, 12, 2, 12));
         btn.addActionListener(this);
         btn.setToolTipText(generateBladeTooltip(bladeID));
         // The explicit index i keeps blade N at container index N-1. updateResetBtns depends on
         // this when it fetches buttons with getComponent(i-1).
         this.bladesPanel.add(btn, gc, i);
      } // end for
      
      // Add separator:
      GridBagConstraints gc = new GridBagConstraints();
      // The separator sits in row 2 and spans all eight columns. Its left and right insets of 36
      // pixels (16*2+4) keep it shorter than the button row.
      gc.gridy = 2;
      gc.gridx = 0;
      gc.gridwidth = 8;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.insets = new Insets(10, 16 * 2 + 4, 5, 16 * 2 + 4);
      this.bladesPanel.add(new JSeparator(), gc, 8);
      
      // add 'reset all' button:
      gc = new GridBagConstraints();
      gc.gridy = 3;
      gc.gridx = 0;
      gc.gridwidth = 2;
      // "Reset All" takes columns 0 and 1 of row 3 at container index 9. Its "resetall" command
      // reaches handleResetRequest as "all".
      gc.insets = new Insets(5,0,5,0);
      JButton btn = new JButton("Reset All", resetAllIcon);
      btn.setToolTipText("Reset All Devices in this Chassis");
      btn.setActionCommand("resetall");
      btn.addActionListener(this);
      this.bladesPanel.add(btn, gc, 9);
      
      // add 'assign to' button:
      gc.gridx = 6;
      // The constraints object is reused, so "Assign to" keeps row 3 and the 5-pixel vertical
      // insets but moves to columns 6 and 7, the right end.
      gc.gridwidth = 2;
      btn = new JButton("Assign to", sip2900ResetSmall);
      btn.setToolTipText("Assign a Reset Device to this Chassis");
      btn.setActionCommand("assignTo");
      btn.addActionListener(this);
      this.bladesPanel.add(btn, gc, 10);
      
      // Lays the panel out again so the constructor can read its preferred width right after this
      // call.
      this.bladesPanel.validate();
   }
   
   /**
    * Creates the tooltiptext for a blade button
    * 
    * @param bladeID
    * @return
    */
   private String generateBladeTooltip(String bladeID)
   {
      // The tooltip is HTML. The name line is added only when a handler is set and it knows a name
      // for this chassis and blade. During construction the handler is still null, so only the
      // device number appears until updateResetBtns rebuilds the tooltips.
      String text = "<html><body><p><b>Reset</b><p>Device #" + bladeID;
      String bladeName = null;
      if (this.xpHandler != null) {
         bladeName = this.xpHandler.getKnownSIPName(this.chassisID, Integer.valueOf(bladeID));
         if (bladeName != null) {
            text += "<br>Name: " + bladeName + "</p>";
         }
      }
      text += "</p></body></html>";
      return text;
   }
   
   private void initView()
   {
      // Runs the same checks as update does for an XPortBrowser change and for a BettyBrowser
      // change, so the first view matches later refreshes. Reset buttons are enabled only when the
      // assignment is valid and the reset device is connected.
      boolean assigned = checkAssignment();
      boolean connected = checkXPortConnection();
      enableResetBtns((assigned && connected));
      updateResetBtns();
   }
   
   private void setDialogTitle(String title)
   {
      setTitle(title);
   }
   
   /**
    * Builds the title from the chassis, the assigned mac and its connection state.
    * 
    * @return the dialog title
    */
   private String generateDialogTitle()
   {
      // Without a handler no assignment can be resolved, so an error title is returned instead.
      if (this.xpHandler == null) {
         return "Reset Control - ERROR: xpHandler undefined";
      }
      String assignedMac = getCurrentXPortMac();
      String xConn = "";
      // getCurrentXPortMac returns "" when nothing is assigned. That mac is then passed to
      // isXPortActive, and the handler's answer decides whether " (disconnected)" is added.
      if (!this.xpHandler.isXPortActive(assignedMac)) {
         xConn = " (disconnected)";
      }
      
      String state = " <---> ";
      String chassis = this.xpHandler.getChassisIDForXPort(assignedMac);
      // " <---> " means the handler maps the mac back to this same chassis (case-insensitive). Any
      // mismatch or a null chassis gives the broken arrow " <-\-> ", for a title like "Reset
      // Control - Chassis #3 <-\-> <mac> (disconnected)".
      if (this.chassisID == null || !this.chassisID.equalsIgnoreCase(chassis)) {
         state = " <-\\-> ";
      }

      return WINDOW_TYPE + " - Chassis #" + this.chassisID + state + assignedMac + xConn;
   }
   
   /**
    * Shows the status bar with the given message for a while.
    * 
    * @param msg 
    */
   private void showStatusBar(final String msg)
   {
      // Runs on its own named thread, so the 15-second wait does not block the caller.
      Thread statusbar = new Thread(new Runnable() {
         public void run() 
         {
            //set preferred size for resize... save old size...
            if (oldDim == null) {
               // Only the first call stores the size from before the status bar was shown. Later
               // calls grow from that size, and each thread restores it when it ends.
               oldDim = new Dimension(getWidth(), getHeight());
            }
            
            //Show statusBar
            setPreferredSize(new Dimension(oldDim.width, oldDim.height + 57));
            // Grows the dialog by 57 pixels for the 47-pixel-high bottom panel plus spacing. A
            // 160-pixel dialog becomes 217 pixels tall.
            setSize(new Dimension(oldDim.width, oldDim.height + 57));
            repaint();
            mainPanel.add(bottomPanel, BorderLayout.SOUTH);
            bottomPanel.setPreferredSize(
               new Dimension(bottomPanel.getWidth(), 47));
            bottomPanel.setSize(
               new Dimension(bottomPanel.getWidth(), 47));
            bottomPanel.setVisible(true);
            validate();
            //ausgabe
            statusBarTextPane.setText(msg);
            //warten
            try {
               // If the thread is interrupted, the catch returns early, but the finally block
               // still runs, so the dialog is shrunk back and the status bar removed either way.
               Thread.sleep(SLEEP_STATUSBAR_SHOWTIME);
            } catch (InterruptedException ex) {
               System.err.println("InterruptedException while sleeping in showStatusBar()");
               return;
            } finally {
               //resize...
               setPreferredSize(oldDim);
               setSize(oldDim);
               //leeren...
               statusBarTextPane.setText("");
               bottomPanel.setVisible(false);
               mainPanel.remove(bottomPanel);
               validate();
            }
         }},"ShowXPortDialogStatusBar");
      statusbar.start();
   }
   
    /**
    * 
    * @param actionCMD "single#<bladeID>" or "all"
    */
   private void handleResetRequest(String actionCMD)
   {
      //handlen...
      if (this.xpHandler != null) {
         // Expects "single#<bladeID>" or "all", which is the button command with "reset" stripped
         // by actionPerformed. Malformed single commands are ignored. Without a handler nothing
         // happens.
         if (actionCMD.startsWith("single")) {
            String[] id = actionCMD.split("#");
            if (id.length == 2) {
               // Integer.valueOf throws NumberFormatException if the part after "#" is not a
               // number. The blade buttons only ever send 1 to 8.
               this.xpHandler.resetBlade(Integer.valueOf(id[1]), getCurrentXPortMac());
            }
         } else if (actionCMD.startsWith("all")) {
            this.xpHandler.resetAllBladesOfXPort(getCurrentXPortMac());
         }
      }
   }
   
   /**
    * Updates tooltips and connection icons of the blade buttons.
    */
   private void updateResetBtns()
   {
      // Stops early when there is no handler, no chassis, or the current mac no longer maps back
      // to this chassis. In those cases icons and tooltips keep their last state.
      if (this.xpHandler == null) {
         return;
      }
      if (this.chassisID == null) {
         return;
      }
      if (!this.chassisID.equalsIgnoreCase(
         this.xpHandler.getChassisIDForXPort(getCurrentXPortMac())))
      {
         return;
      }
      
      // The handler's available blade numbers are copied into a list, and blades.contains(i) with
      // i from 1 to 8 then marks each as connected or not.
      LinkedList<Integer> blades = new LinkedList<Integer>();
      blades.addAll(this.xpHandler.getAvailableBladesForChassis(this.chassisID));
      
      for (int i=1; i < 9; i++) {
         // Indices 0 to 7 are the blade buttons because initializeBtns inserted them there. The
         // separator and the two other buttons sit at 8 to 10 and are not touched.
         JButton blade = (JButton)bladesPanel.getComponent((i-1));
         blade.setToolTipText(generateBladeTooltip(String.valueOf(i)));
         ImageIcon tmp;
         if (blades.contains(i)) {
            // blade connected
            tmp = this.connectedIcon;
         } else {
            //blade not connected
            tmp = this.disconnectedIcon;
         }
         // The icon is replaced, including its disabled variant, only when it changes, which
         // avoids setting an identical icon on every notification.
         if (!(blade.getIcon().equals(tmp))) {
            blade.setIcon(tmp);
            blade.setDisabledIcon(tmp);
         }
      } // end for
   }
   
   /**
    * Checks if the assignment between xport mac and chassis id is
    * still valid, changes mode according to current assignment
    * 
    * @return true if assignment is valid, false otherwise
    */
   private boolean checkAssignment()
   {
      boolean isAssigned = false;
      
      // Also refreshes the window title as a side effect. The case-insensitive comparison skips
      // setTitle when nothing has changed.
      String title = generateDialogTitle();
      if (!getTitle().equalsIgnoreCase(title)) {
         setDialogTitle(title);
      }
      
      // check mac - chassis assignment
      if (this.xpHandler != null) {
         // The assignment counts as valid only if the chassis's current mac maps back to the same
         // chassis ID (ignoring case). With no handler the method returns false.
         if (this.chassisID != null && this.chassisID.equalsIgnoreCase(
            this.xpHandler.getChassisIDForXPort(getCurrentXPortMac())))
         {
            isAssigned = true;
         } else {
            isAssigned = false;
         }
      }
      return isAssigned;
   }
   
   /**
    * Checks if the xport we are assigned to is connected or not connected
    * 
    * @return true if connected, false otherwise
    */
   private boolean checkXPortConnection()
   {
      boolean isConnected = false;
      
      // Connected means the handler reports the mac currently assigned to this chassis as active.
      // Without a handler the result is false.
      if ( (this.xpHandler != null) &&
         (this.xpHandler.isXPortActive(getCurrentXPortMac())) )
      {
         isConnected = true;
      }
      return isConnected;
   }
   
   /**
    * Enables or Disables all buttons except 'assign to'.
    * 
    * @param enable true or false
    */
   private void enableResetBtns(boolean enable)
   {
      // The panel's own enabled flag records the last state applied, so the buttons are changed
      // only when the requested state differs. "Assign to" stays enabled so a reset device can
      // still be assigned while the reset buttons are off.
      if (bladesPanel.isEnabled() != enable) {
         bladesPanel.setEnabled(enable);
         for (Component c : this.bladesPanel.getComponents()) {
            if ((c instanceof JButton) &&
               (!(((JButton)c).getActionCommand().equalsIgnoreCase("assignTo"))))
            {
               ((JButton)c).setEnabled(enable);
            }
         }
      }
   }
   
   /**
    * Shows a popup listing the available XPorts to assign this chassis to.
    * 
    * @param invoker 
    */
   private void createAssignToPopup(Component invoker)
   {
      JPopupMenu assignTo = new JPopupMenu();
      // Compared case-insensitively against each listed mac to find the entry that represents the
      // current assignment.
      String assignedXPort = getCurrentXPortMac();

      // Calls the handler without a null check, so it expects setXPortHandler to have been given a
      // handler before "Assign to" is clicked.
      LinkedList<String> xports = this.xpHandler.getAvailableXPorts();
      if (!xports.isEmpty()) {
         ButtonGroup bg = new ButtonGroup();
         for (String xpMac : xports) {
            JCheckBoxMenuItem jbm;
            // Entries other than the current one get commands for PopupMenuActionListener. The
            // current assignment is preselected and uses a "Do nothing" command, which matches
            // neither branch of that listener.
            if (!xpMac.equalsIgnoreCase(assignedXPort)) {
               // Unassigned XPorts
               jbm = FlexCCUtilities.createCheckBoxMenu(xpMac, "assignTo", 
                  xpMac + "#" + String.valueOf(this.chassisID), this.xportIcon, this.PopupMenuActionListener);
            } else {
               // XPort that this dialog is currently assigned to.
               jbm = FlexCCUtilities.createCheckBoxMenu(xpMac, "Do nothing", 
                  String.valueOf(this.chassisID), this.xportIcon, this.PopupMenuActionListener);
               jbm.setSelected(true);
            }
            // The ButtonGroup keeps at most one XPort entry selected, so the popup acts like a
            // radio list.
            bg.add(jbm);
            assignTo.add(jbm);
         }
         assignTo.addSeparator();
      }
      // "None" is always offered, even when no XPorts are listed. Its "removeChassis" command
      // leads to removeAssignment.
      assignTo.add(FlexCCUtilities.createMenu("None",
         "removeChassis", String.valueOf(this.chassisID), null, this.PopupMenuActionListener));
      // The popup opens directly under the "Assign to" button that triggered it.
      assignTo.show(invoker, 0, invoker.getHeight());
   }
   
   private ActionListener PopupMenuActionListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         // Routes by command prefix. Anything starting with neither "assignTo" nor "remove", such
         // as "Do nothing", is ignored.
         if (e.getActionCommand().startsWith("assignTo")) {
            assignChassisToXPort(e.getActionCommand());
         } else if (e.getActionCommand().startsWith("remove")) {
            removeAssignment(e.getActionCommand());
         }
      }
   };

  /**
    * 
    * @param actionCMD "assignTo#<mac>#<chassisID>"
    */
   private void assignChassisToXPort(String actionCMD)
   {
      // For "assignTo#<mac>#<chassisID>" the split yields three parts. The handler then receives
      // the chassis first and the mac second. Any other shape is only reported on stderr.
      String[] parts = actionCMD.split("#");
      if ((parts.length == 3) &&
         (parts[0].equalsIgnoreCase("assignTo")))
      {
         this.xpHandler.assignChassisToXPort(parts[2],parts[1], true);
      } else {
         System.err.println("Aborting assignment. Unknown data.");
      }
   }
   
   /**
    * 
    * @param actionCMD "removeChassis#<chassisID>"
    */
   private void removeAssignment(String actionCMD)
   {
      if (actionCMD.startsWith("remove")) {
         // Splitting "removeChassis#7" on "remove" gives "" and "Chassis#7". Splitting the second
         // part on "#" gives "Chassis" and "7", so chassis 7 is removed from its XPort.
         String[] parts = actionCMD.split("remove");
         String target = "";
         if (parts.length == 2) {
            target = parts[1];
            String[] removeFrom = target.split("#");
            if ((removeFrom.length == 2) &&
               (removeFrom[0].equalsIgnoreCase("Chassis")) )
            {
               xpHandler.removeChassisFromXPort(removeFrom[1]);
               return;
            }
         }
      }
         System.err.println("Can not remove assignment. Unknown data.");
   }
   
   /**
    * Clears references and deletes the observer.
    * Use this instead of dispose, so we deregister
    */
   public void quit() {
      // Removes this dialog from the handler's open reset controls by chassis ID and stops
      // observing both browsers. Without this, the browsers would keep calling update on a
      // disposed dialog.
      if (this.xpHandler != null) {
         this.xpHandler.removeOpenResetControl(this.chassisID);
         if (this.xpHandler.getBettyBrowser() != null) {
            this.xpHandler.getBettyBrowser().deleteObserver(this);
         }
         if (this.xpHandler.getXPortBrowser() != null) {
            this.xpHandler.getXPortBrowser().deleteObserver(this);
         }
      }
      
      dispose();
   }

   // ---------------------------------------------------------------------------
   // Observable interface:
   /**
    * Called by the observed browsers when they have changed.
    *
    * BettyBrowser changed: update the blade buttons.
    * XPortBrowser changed: recheck assignment and connection, change active/inactive.
    */
   public void update(Observable o, Object arg)
   {
      // A BettyBrowser change can change which blades are available, so only icons and tooltips
      // are refreshed. An XPortBrowser change can change the mapping or the connection, so the
      // title and the enabled state are checked again.
      if (o instanceof BettyBrowser) {
         updateResetBtns();
      } else if (o instanceof XPortBrowser) {
         boolean assigned = checkAssignment();
         boolean connected = checkXPortConnection();
         enableResetBtns((assigned && connected));
      }
   }
   
   /** This method is called from within the constructor to
    * initialize the form.
    * WARNING: Do NOT modify this code. The content of this method is
    * always regenerated by the Form Editor.
    */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {
      mainPanel = new JPanel();
      centerPanel = new JPanel();
      bladesPanel = new JPanel();
      bottomPanel = new JPanel();
      statusBarScrollPane = new JScrollPane();
      statusBarTextPane = new JTextPane();

      // Disposing alone would skip quit's deregistration, but the windowClosing listener added in
      // the constructor calls quit first.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setMinimumSize(new Dimension(109, 88));
      setModalityType(null);
      setName("xportControlDialog"); // NOI18N
      getContentPane().setLayout(new BorderLayout(0, 5));

      mainPanel.setLayout(new BorderLayout(0, 5));

      centerPanel.setLayout(new GridBagLayout());

      bladesPanel.setBorder(BorderFactory.createTitledBorder("Blades to reset"));
      bladesPanel.setLayout(new GridBagLayout());

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(2, 5, 0, 5);
      centerPanel.add(bladesPanel, gridBagConstraints);

      mainPanel.add(centerPanel, BorderLayout.CENTER);

      // The bottom panel and the status bar pane built below are detached again by the constructor
      // and reattached by showStatusBar.
      bottomPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
      bottomPanel.setLayout(new GridBagLayout());

      statusBarScrollPane.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
      statusBarScrollPane.setMaximumSize(new Dimension(32767, 22));
      statusBarScrollPane.setMinimumSize(new Dimension(23, 22));
      statusBarScrollPane.setOpaque(false);

      statusBarTextPane.setBackground(bladesPanel.getBackground());
      statusBarTextPane.setEditable(false);
      statusBarTextPane.setFont(new Font("Tahoma", Font.PLAIN, 10)); // NOI18N
      statusBarTextPane.setForeground(new Color(102, 102, 102));
      statusBarTextPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 205252));
      statusBarTextPane.setMinimumSize(new Dimension(6, 38));
      statusBarTextPane.setOpaque(false);
      statusBarTextPane.setPreferredSize(new Dimension(6, 38));
      statusBarScrollPane.setViewportView(statusBarTextPane);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(0, 7, 7, 7);
      bottomPanel.add(statusBarScrollPane, gridBagConstraints);

      mainPanel.add(bottomPanel, BorderLayout.SOUTH);

      // mainPanel sits at PAGE_START, so extra window height is left empty rather than stretching
      // the blade panel.
      getContentPane().add(mainPanel, BorderLayout.PAGE_START);

      pack();
   }// </editor-fold>//GEN-END:initComponents
   
   
   // ---------------------------------------------------------------------------
   // interface ActionListener
   /**
    * dispatches button actions.
    * 
    * @param evt event whose actionCommand is checked
    */
   public void actionPerformed(ActionEvent evt) 
   {
      // Splitting "resetsingle#3" on "reset" gives "" and "single#3", and "resetall" gives "" and
      // "all". The second part goes to handleResetRequest. Any other split length is ignored.
      if (evt.getActionCommand().startsWith("reset")) {
         String[] parts = evt.getActionCommand().split("reset");
         if (parts.length != 2) {
            return;
         }
         handleResetRequest(parts[1]);
      } else if ((evt.getActionCommand().startsWith("assignTo"))
         && (evt.getSource() instanceof Component))
      {
         // The clicked button is passed as the popup's invoker so the menu opens below it.
         createAssignToPopup((Component)evt.getSource());
      }
   }
   
   
   /**
    * gets the assigned XPort mac for the current assignment
    * 
    * @return mac
    */
   private String getCurrentXPortMac()
   {
      // Returns "" when there is no chassis or the handler has no XPort for it, so callers never
      // get null. When chassisID is set, the handler is called without a null check.
      String mac = "";
      if (this.chassisID != null) {
         String tmp = this.xpHandler.getXPortForChassisID(this.chassisID);
         if (tmp != null) {
            mac = tmp;
         }
      }
      return mac;
   }
   
   /**
    * Every close path (title bar, ESC) ends here, so all of them go through quit.
    */
   private void closeBtnActionPerformed(ActionEvent evt) {// GEN-FIRST:event_closeBtnActionPerformed
      quit();
   }//GEN-LAST:event_closeBtnActionPerformed
   
   // ---------------------------------------------------------------------------
   // get / set methods:
   /**
    * Sets the handler and the assignment this dialog controls.
    */
   public void setXPortHandler(XPortHandler xphandler,
      String assignedMac, String chassisID)
   {
      // Replaces the handler and chassis outright. Observers are added each time this runs with a
      // non-null handler.
      this.xpHandler = xphandler;
      this.chassisID = chassisID;
      
      if (this.xpHandler != null) {
         // Start observing xpHandler objects.
         this.xpHandler.getXPortBrowser().addObserver(this);
         this.xpHandler.getBettyBrowser().addObserver(this);
         
         // lookup chassisID if not known
         if ((this.chassisID == null) &&
            (assignedMac != null))
         {
            // Fills in a missing chassis from the mac. The next check fills in a missing mac from
            // the chassis instead.
            this.chassisID = this.xpHandler.getChassisIDForXPort(assignedMac);
         }
         // lookup mac if not known
         if ((this.chassisID != null) &&
            (assignedMac == null))
         {
            assignedMac = getCurrentXPortMac();
         }
         
         // getCurrentXPortMac never returns null, so in practice this error appears only when no
         // chassis could be determined. The dialog's answer is not used.
         if ((this.chassisID == null) || (assignedMac == null)) {
            JOptionPane.showConfirmDialog(this, "Could not find assignment; mac=" +
               assignedMac + "chassis=" + this.chassisID, "Error", JOptionPane.YES_NO_OPTION);
         }
         
         // Adapt view accordingly
         initView();
      }
   }
   
   /**
    * Returns the chassis this dialog controls, or null while none is known.
    */
   public String getAssignedChassisID()
   {
      return this.chassisID;
   }
   
   /**
    * Each call starts a new status bar thread that shows the message for SLEEP_STATUSBAR_SHOWTIME
    * and then hides the bar again.
    */
   public void setStatusMessage(String msg) {
      showStatusBar(msg);
   }
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:variables
   private JPanel bladesPanel;
   /**
    * Built in initComponents and shown only during showStatusBar, which adds it to the south of
    * mainPanel and removes it again.
    */
   private JPanel bottomPanel;
   private JPanel centerPanel;
   private JPanel mainPanel;
   private JScrollPane statusBarScrollPane;
   private JTextPane statusBarTextPane;
   // End of variables declaration//GEN-END:variables
}
