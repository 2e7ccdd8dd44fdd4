/*
 * Shows one toggle button that labels the attached device and asks the server to attach to or
 * detach from a Sip. A user click starts a short-lived thread that waits briefly and then sends a
 * Set (connect) or DoTrigger (abort) command. Progress comes back through propertyChange, which
 * reads the IntelleCalState value from the handler's value map and enables, disables or selects
 * the button; updateSipConnIcon then redraws the icon to match the selection.
 * applyCmdPortDeviceInfo registers this component as the handler's listener, and propertyChange
 * receives those state events only through that registration. shouldQuit lets the user confirm
 * before closing while a connection is up.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Cicon;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.ValueModeDec;

public class IntelleCalSetupSipConnection extends IntelleCalComponent
{

  /**
   * SipConn carries the connect request, SipDisconn the abort trigger, and SetupStepSelected is
   * the state key whose changes drive the button.
   */
  public static final String SipConn = CmdPortKnownCmdKeysIntelleCal.PnSipAddress.key();
  public static final String SipDisconn = CmdPortKnownCmdKeysIntelleCal.PnTriggerAbort.key();
  public static final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();

  private static final String TooltipConnected = "Press to try to disconnect from Sip";
  private static final String TooltipDisconnected = "Press to try to connect to Sip";

  public IntelleCalSetupSipConnection()
  {
    super(IntelleCalComponent.IntelleCalComponentMode.Label, null, "SIP Connection", IntelleCalSetupGroupSteps.Connected);
    initComponents();
    init();
  }

  private void init()
  {
    applyExpertMode();
  }

  @Override
  protected final List<String> getKnownCmdKeys()
  {
    List<String> tmp = new ArrayList<String>();
    tmp.add(SetupStepSelected);
    return tmp;
  }

  @Override
  protected void addWatchesToHandler()
  {
  }

  @Override
  protected void addTriggersToHandler()
  {
  }

  @Override
  protected void removeWatchesFromHandler()
  {
  }

  @Override
  protected void applyCmdPortDeviceInfo()
  {
    // Without a descriptor the button keeps its placeholder text and no listener is added here.
    if (cmdPortDeviceInfo.getBettyDescriptor() != null)
    {
      String ip = cmdPortDeviceInfo.getBettyDescriptor().getIPString();
      String name = cmdPortDeviceInfo.getBettyDescriptor().getBettyExtra("devicename");
      // The "devicename" extra wins as button text; the IP is used only when that extra is
      // missing.
      if (name == null)
      {
        connectTglBtn.setText(ip);
      }
      else
      {
        connectTglBtn.setText(name);
      }
      if (cmdPortDeviceInfo.getHandler() != null)
      {
        // This registration is what routes the handler's property events into propertyChange
        // below.
        cmdPortDeviceInfo.getHandler().addCommunicatorPropListener(this);
      }
    }
  }

  @Override
  protected void applyOperatorMode(boolean inOpMode)
  {
  }

  @Override
  public void applyLock(String lockName)
  {
  }

  @Override
  public void applyState(IntelleCalSetupGroupSteps.SetupStepState state)
  {
  }

  @Override
  public void enableInnerComps(boolean enable)
  {
  }

  @Override
  public void enableComponent(boolean enable)
  {
  }

  @Override
  public void applyDisconnect()
  {
    // setSelected does not fire the action listener, so resetting the button here sends no
    // disconnect command.
    setupStepState = IntelleCalSetupGroupSteps.SetupStepState.Todo;
    connectTglBtn.setEnabled(true);
    if (connectTglBtn.isSelected())
    {
      connectTglBtn.setSelected(false);
    }
    updateSipConnIcon();
  }
  /**
   * Monitor that propertyChange notifies whenever a "state" property event arrives.
   */
  private final Object lock = new Object();

  private void updateSipConnIcon()
  {
    if (connectTglBtn.isSelected())
    {
      connectTglBtn.setIcon(Cicon.NetworkConn.getIcon());
    }
    else
    {
      connectTglBtn.setIcon(Cicon.NetworkDisconn.getIcon());
    }
  }

  public boolean shouldQuit()
  {
    // Asks only when a device is connected and the button is selected; otherwise quitting is
    // allowed at once.
    if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.isConnected())
    {
      if (connectTglBtn.isSelected())
      {
        int result = JOptionPane.showOptionDialog(this, "<html>The current IntelleCal PC is still connected to a Sip.<br>"
                + "To close this IntellecalControl <b>and</b> the connection press '<b>Shutdown</b>'.<br>"
                + "To close this IntelleCal Control leaving the connection"
                + "press '<b>Close</b>'.<br>"
                + "To return to this IntelleCal Control press '<b>Cancel</b>'.</html>",
                "Disconnect request",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[]
                {
                  "Shutdown", "Close", "Cancel"
                }, "Close");
        // With the custom options array, Shutdown returns index 0 (YES_OPTION) and Close index 1
        // (NO_OPTION); Cancel (2) and a closed dialog (CLOSED_OPTION, -1) fall to default and
        // block quitting.
        switch (result)
        {
          case JOptionPane.YES_OPTION: // Shutdown
            connectTglBtn.setIcon(Cicon.Disconnecting.getIcon());
            // doClick toggles the selected button off and fires the action listener, which takes
            // the disconnect branch when setByUser is true; this method then returns true while
            // disconnectRunner is still in its 1000 ms wait.
            connectTglBtn.doClick();
            break;
          case JOptionPane.NO_OPTION: // Close
            break;
          default: // Cancel or dialog closed
            return false;
        }
      }
    }
    return true;
  }

  @Override
  public void quit()
  {
    super.quit();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equalsIgnoreCase("state"))
    {
      synchronized (lock)
      {
        lock.notify();
      }
    }
    if (evt.getPropertyName().equalsIgnoreCase(SetupStepSelected))
    {
      // Without a handler the value map cannot be read, so the event is dropped before the icon
      // refresh.
      if (cmdPortDeviceInfo == null || cmdPortDeviceInfo.getHandler() == null)
      {
        return;
      }
      String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(evt.getPropertyName(), "-2");
      if (tmp != null)
      {
        try
        {
          ValueModeDec vm = cleanValueMode("Step", tmp, "--");
          if (vm.val.isEmpty())
          {
            return;
          }
          // Integer.decode also accepts forms such as 0x0A or #0A; a step below 1 returns early,
          // skipping the icon refresh as well.
          int ics = Integer.decode(vm.val);
          if (ics < 1)
          {
            return;
          }
          // A number with no map entry yields null, and switching on null throws
          // NullPointerException, which the catch below logs.
          IntelleCalState state = IntelleCalState.IcalSetupStateValToEnumMap.get(ics);
          switch (state)
          {
            // Initializing and entering alignment lock the button; the max-zoom step marks this
            // step Done and shows it connected; the listed error and end states leave the button
            // untouched.
            case ICS_INITIALIZING:
              connectTglBtn.setEnabled(false);
              break;
            case ICS_DEFINE_MAX_ZOOM:
              setupStepState = IntelleCalSetupGroupSteps.SetupStepState.Done;
              connectTglBtn.setDisabledIcon(null);
              connectTglBtn.setEnabled(true);
              if (!connectTglBtn.isSelected())
              {
                // setSelected only changes the look here: it fires no action event, so no new
                // connect command goes out.
                connectTglBtn.setSelected(true);
              }
              break;
            case ICS_CALIBRATION_EMPTY:
              break;
            case ICS_ENTERING_ALIGNMENT:
              connectTglBtn.setEnabled(false);
              break;
            case ICS_CALIBRATION_ABORTED:
              break;
            case ICS_CAL_ERROR_WRONG_DIRECTION:
              break;
            case ICS_CAL_ERROR_CLIPPING:
              break;
            case ICS_COM_ERROR:
              break;
            case ICS_LIC_ERROR:
              break;
            case ICS_CALIBRATION_COMPLETE:
              break;
            case ICS_DISCONNECTED:
              break;
            // Any state not listed above counts as connected: the button is re-enabled and
            // selected, but setupStepState is left as it is.
            default:
              connectTglBtn.setDisabledIcon(null);
              connectTglBtn.setEnabled(true);
              if (!connectTglBtn.isSelected())
              {
                connectTglBtn.setSelected(true);
              }
              break;
          }
        }
        catch (Exception e)
        {
          System.err.println("Can not interpret server response value" + tmp + " for key " + SetupStepSelected + " in "+this.getClass().getSimpleName());
        }
      }
      // Also reached after a logged parse failure, so the icon follows whatever the selection is
      // now.
      updateSipConnIcon();
    }
  }

  @Override
  public void applyExpertMode()
  {
  }

  /**
   * Pauses up to 500 ms with a timed wait on its own monitor, then sends the connect request
   * carrying the device IP; an interrupt during the wait cancels the send.
   */
  private final Runnable connectRunner = new Runnable()
  {
    @Override
    public void run()
    {
      synchronized (connectRunner)
      {
        try
        {
          connectRunner.wait(500);
        }
        catch (InterruptedException ex)
        {
          return;
        }
      }
      sendCmd(CmdPortCmdType.Set, SipConn, cmdPortDeviceInfo.getBettyDescriptor().getIPString());
    }
  };

 /**
  * Same pattern as connectRunner with a 1000 ms wait, then fires the abort trigger with the device
  * IP.
  */
 private final Runnable disconnectRunner = new Runnable()
 {
   @Override
   public void run()
   {
     synchronized (disconnectRunner)
     {
       try
       {
         disconnectRunner.wait(1000);
       }
       catch (InterruptedException ex)
       {
         return;
       }
     }
      sendCmd(CmdPortCmdType.DoTrigger, SipDisconn, cmdPortDeviceInfo.getBettyDescriptor().getIPString());
   }
 };
  
  private JToggleButton connectTglBtn;

  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    // The tooltip is computed on each request from the current descriptor: "@ " plus the IP, or "@
    // Unknown" when there is no device or descriptor.
    connectTglBtn = new JToggleButton("000.000.000.000")
    {
      @Override
      public String getToolTipText(MouseEvent e)
      {
        return getToolTipText();
      }

      @Override
      public String getToolTipText()
      {
        if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getBettyDescriptor() != null)
        {
          return "@ " + cmdPortDeviceInfo.getBettyDescriptor().getIPString();
        }
        else
        {
          return "@ Unknown";
        }
      }
    };
    // setToolTipText is never called, so without this registration the tooltip manager would not
    // ask the button for text.
    javax.swing.ToolTipManager.sharedInstance().registerComponent(connectTglBtn);

    setOpaque(false);
    setLayout(new java.awt.GridBagLayout());

    // OR-ing BOLD into the current style keeps any italic already set.
    connectTglBtn.setFont(connectTglBtn.getFont().deriveFont(connectTglBtn.getFont().getStyle() | java.awt.Font.BOLD));
    connectTglBtn.setIcon(Cicon.NetworkDisconn.getIcon());
    connectTglBtn.setText("000.000.000.000");
    connectTglBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
    connectTglBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        connectTglBtnActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    add(connectTglBtn, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  private void connectTglBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_connectTglBtnActionPerformed
  {//GEN-HEADEREND:event_connectTglBtnActionPerformed
    // Clicks do nothing until a device is attached, and also while setByUser is false or there is
    // no handler.
    if (cmdPortDeviceInfo == null)
    {
      return;
    }
    if (setByUser.get() && cmdPortDeviceInfo.getHandler() != null)
    {
      if (connectTglBtn.isSelected())
      {
        // While connecting the button is disabled with the Connecting icon as its disabled icon,
        // until a later state event or applyDisconnect enables it.
        connectTglBtn.setDisabledIcon(Cicon.Connecting.getIcon());
        connectTglBtn.setEnabled(false);
        // The request is recorded in the handler's value map under the SipConn key before the
        // delayed thread sends it.
        cmdPortDeviceInfo.getHandler().getValueMap().put(SipConn, SipConn);
        Thread connectThread = new Thread(connectRunner);
        connectThread.start();
      }
      else
      {
        // Disconnecting keeps the button enabled and shows the Disconnecting icon until the next
        // icon update; the SipConn entry is overwritten with the SipDisconn key.
        connectTglBtn.setIcon(Cicon.Disconnecting.getIcon());
        cmdPortDeviceInfo.getHandler().getValueMap().put(IntelleCalSetupSipConnection.SipConn, IntelleCalSetupSipConnection.SipDisconn);
        Thread disconnectThread = new Thread(disconnectRunner);
        disconnectThread.start();
      }
    }
  }//GEN-LAST:event_connectTglBtnActionPerformed

}
