/*
 * Lets the user set the maximum zoom in mm on a rail control framed by a toggle border button.
 * Selecting that button by hand tells the server to enter the ICS_DEFINE_MAX_ZOOM step, and while
 * the button stays enabled and selected each rail change is sent as the new max zoom. The max-zoom
 * key is watched on the server; incoming changes reach propertyChange, which reloads the rail from
 * the handler's value map with setByUser cleared so the reload is not sent back. applyState swaps
 * the border icon and color to show setup progress.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Ticon;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalSetupZoom extends IntelleCalComponent
{

  private static final String MaxZoomSlider = CmdPortKnownCmdKeysIntelleCal.PnMaxZoom.key();
  private static final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();

  /**
   * Creates new form IntelleCalSetupZoom
   */
  public IntelleCalSetupZoom()
  {
    super(IntelleCalComponent.IntelleCalComponentMode.ToggleButton, null, "Define maximum...", IntelleCalSetupGroupSteps.MaxZoom);
    initComponents();
    init();
  }

  public IntelleCalSetupZoom(ButtonGroup btnGrp)
  {
    super(IntelleCalComponent.IntelleCalComponentMode.ToggleButton, btnGrp, "Define maximum...", IntelleCalSetupGroupSteps.MaxZoom);
    initComponents();
    init();
    applyExpertMode();
  }

  private void init()
  {
    // The unit label appears only in developer mode; the rail's own info text also reads "mm".
    if (!GlobalSettings.isDeveloperMode())
    {
      zUnitLabel.setVisible(false);
    }
    AbstractButton tglBtn = getBorderBtn();

    if (tglBtn != null)
    {
      // Item events fire on programmatic setSelected too, so the setByUser check keeps
      // enableInnerComps from resending the step.
      tglBtn.addItemListener(new java.awt.event.ItemListener()
      {
        @Override
        public void itemStateChanged(java.awt.event.ItemEvent e)
        {
          if (cmdPortDeviceInfo == null)
          {
            return;
          }
          // In viewer mode this listener sends nothing.
          if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode))
          {
            return;
          }
          if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED && setByUser.get())
          {
            sendCmd(CmdPortCmdType.Set, IntelleCalSetupZoom.SetupStepSelected, String.valueOf(IntelleCalState.ICS_DEFINE_MAX_ZOOM.num()));
          }
        }
      });
      tglBtn.setIcon(Ticon.Minus.getIcon());
    }
  }

  @Override
  protected final List<String> getKnownCmdKeys()
  {
    List<String> tmp = new ArrayList<String>();
    tmp.add(MaxZoomSlider);
    return tmp;
  }

  @Override
  protected void addWatchesToHandler()
  {
    // Paired with the WatchDelete below, so the server pushes max-zoom changes only between these
    // two calls.
    sendCmd(CmdPortCmdType.WatchAddParam, MaxZoomSlider, null);
  }

  @Override
  protected void addTriggersToHandler()
  {
  }

  @Override
  protected void removeWatchesFromHandler()
  {
    sendCmd(CmdPortCmdType.WatchDelete, MaxZoomSlider, null);
  }

  @Override
  protected void applyCmdPortDeviceInfo()
  {
  }

  @Override
  public final void applyState(IntelleCalSetupGroupSteps.SetupStepState state)
  {
    // Repeating the current state returns before any icon or color work; a null state throws
    // NullPointerException here.
    if (state.equals(setupStepState))
    {
      return;
    }
    setupStepState = state;
    if (getBorderBtn() == null)
    {
      return;
    }
    ImageIcon icon = null;
    Color col = defaultBorderColor;
    switch (setupStepState)
    {
      case Done:
        icon = Ticon.Ok.getIcon();
        break;
      case Todo:
        icon = Ticon.Minus.getIcon();
        if (GlobalSettings.isDeveloperMode())
        {
          System.out.println("Set border TODO for Max ZOOM");
        }
        break;
      case DoneExpert:
        icon = Ticon.Ok.getIcon();
        if (GlobalSettings.isDeveloperMode())
        {
          System.out.println("Set border yellow for Max ZOOM");
        }
        col = Color.YELLOW;
        break;
      case DoneUser:
        icon = Ticon.Minus.getIcon();
        break;
      // Calibrating restores the default border color but keeps the current icon and returns
      // before the repaint.
      case Calibrating:
        getBorder().setBorderColor(col);
        return;
    }
    getBorderBtn().setIcon(icon);
    getBorder().setBorderColor(col);
    repaint();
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
  public void enableInnerComps(boolean enable)
  {
    zoomLabel.setEnabled(enable);
    zoomValControl.setEnabled(enable);
    zUnitLabel.setEnabled(enable);
    // Clearing setByUser around setSelected stops the item listener from sending
    // ICS_DEFINE_MAX_ZOOM; the flag is set true afterwards whatever it was before.
    setByUser.set(false);
    if (enable && getBorderBtn() != null && !getBorderBtn().isSelected())
    {
      getBorderBtn().setSelected(true);
    }
    setByUser.set(true);
  }

  @Override
  public void enableComponent(boolean enable)
  {
    if (getBorderBtn() != null)
    {
      // Disabling deselects the button and greys the inner controls; enabling only re-enables the
      // button and leaves the inner controls as they are.
      if (!enable)
      {
        getBorderBtn().setSelected(enable);
        enableInnerComps(enable);
      }
      getBorderBtn().setEnabled(enable);
    }
  }

  @Override
  public synchronized void applyDisconnect()
  {
    // Clearing the group deselects this step's button and its siblings; the rail then reloads from
    // the value map.
    if (btnGrp != null)
    {
      btnGrp.clearSelection();
    }
    applyCtrlValue(MaxZoomSlider);
  }

  /**
   * The rail's current value is the fallback for both the map lookup and cleanValueMode; negative
   * results are ignored, so a stored -1 leaves a rail showing 120 at 120.
   */
  private void applyCtrlValue(String which)
  {
    String least = String.valueOf(zoomValControl.getValue());
    String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(which, least);
    ValueModeDec vm = cleanValueMode("Max Zoom", tmp, least);
    if (vm.val.isEmpty())
    {
      return;
    }
    int val = Integer.valueOf(vm.val);
    if (val >= 0)
    {
      zoomValControl.setValue(val);
    }
  }

  @Override
  public void quit()
  {
    super.quit();

  }

  @Override
  public synchronized void propertyChange(PropertyChangeEvent evt)
  {
    // Synchronized like applyDisconnect, since both reload the rail; setByUser is cleared so the
    // rail's valueChange event is not sent back.
    setByUser.set(false);
    if (evt.getPropertyName().equalsIgnoreCase(MaxZoomSlider))
    {
      applyCtrlValue(MaxZoomSlider);
    }
    setByUser.set(true);
  }

  @Override
  public final void applyExpertMode()
  {
  }

  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    zoomValControl = new com.j3d.gui.components.RailControlColored();
    zoomLabel = new javax.swing.JLabel();
    zUnitLabel = new javax.swing.JLabel();

    setOpaque(false);
    setLayout(new java.awt.GridBagLayout());

    zoomValControl.setEnabled(false);
    zoomValControl.setInfo("mm");
    zoomValControl.setName("lhg"); // NOI18N
    zoomValControl.setUseBlackSpinner(false);
    zoomValControl.addPropertyChangeListener(new java.beans.PropertyChangeListener()
    {
      public void propertyChange(java.beans.PropertyChangeEvent evt)
      {
        zoomValControlPropertyChange(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    add(zoomValControl, gridBagConstraints);

    zoomLabel.setText("Zoom");
    zoomLabel.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    add(zoomLabel, gridBagConstraints);

    zUnitLabel.setText("mm");
    zUnitLabel.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    add(zUnitLabel, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  private void zoomValControlPropertyChange(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_zoomValControlPropertyChange
  {//GEN-HEADEREND:event_zoomValControlPropertyChange
    if (evt.getPropertyName().equalsIgnoreCase("valueChange"))
    {
      if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode))
      {
        return;
      }
      // Sends only while this step's border button is enabled and selected and the change came
      // from the user, not from applyCtrlValue.
      if (getBorderBtn().isEnabled() && getBorderBtn().isSelected() && setByUser.get())
      {
        sendCmd(CmdPortCmdType.Set, MaxZoomSlider, String.valueOf(zoomValControl.getValue()));
      }
    }
  }//GEN-LAST:event_zoomValControlPropertyChange
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel zUnitLabel;
  private javax.swing.JLabel zoomLabel;
  private com.j3d.gui.components.RailControlColored zoomValControl;
  // End of variables declaration//GEN-END:variables
}
