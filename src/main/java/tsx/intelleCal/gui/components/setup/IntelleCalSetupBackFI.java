/*
 * Builds the setup panel for the background step: two rail controls, one for focus and one for
 * iris, bound to the device's back-focus and back-iris parameters through the command port.
 * Selecting the step's toggle button by hand sends a Set that moves the device into its
 * define-background state. Moving a control while that button is enabled and selected sends a Set
 * for the matching parameter. Watched value-map updates come back through propertyChange and are
 * written into the controls. The inherited setByUser flag is cleared around every programmatic
 * change, so listeners can tell those changes from user actions and do not echo them back as
 * commands. applyState sets the button icon and border colour from the step's progress.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.components.RailControlColored;
import com.j3d.gui.image.Ticon;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * class contains the GUI components for the IntelleCalSetup to
 * set the BackFI/Background
 *
 */
public class IntelleCalSetupBackFI extends IntelleCalComponent {
    /**
     * Used as the watch key, as the Set target for the focus control, and as the property name
     * that propertyChange matches without regard to case.
     */
    private static final String BackFocusSlider = CmdPortKnownCmdKeysIntelleCal.PnBackFocus.key();
    private static final String BackIrisSlider = CmdPortKnownCmdKeysIntelleCal.PnBackIris.key();
    /**
     * Only ever sent as a Set target; it is neither watched nor listed in getKnownCmdKeys.
     */
    private static final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();


    /** Creates new form IntelleCalSetupBackFI */
    public IntelleCalSetupBackFI() {
        // init must run after initComponents, because it touches the unit labels that
        // initComponents creates.
        super(IntelleCalComponentMode.ToggleButton, null, "Define background...", IntelleCalSetupGroupSteps.BackFI);
        initComponents();
        init();
    }

    /** Creates new form IntelleCalSetupBackFI */
    public IntelleCalSetupBackFI(ButtonGroup btngrp) {
        super(IntelleCalComponentMode.ToggleButton, btngrp, "Define background...", IntelleCalSetupGroupSteps.BackFI);
        initComponents();
        init();
        // applyExpertMode is final and empty in this class, so this call changes nothing here.
        applyExpertMode();
    }

    
    // <editor-fold defaultstate="collapsed" desc="Init">
    private void init() {
        // Hide unit labels outside developer mode
        if (!GlobalSettings.isDeveloperMode()) {
            // The labels are only hidden; enableInnerComps still enables and disables them.
            fUnitLabel.setVisible(false);
            iUnitLabel.setVisible(false);
        }

        if (this.getBorderBtn() != null) {
            getBorderBtn().addItemListener(new ItemListener(){
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    // Without device info there is no handler to send the command to.
                    if (cmdPortDeviceInfo == null) {
                        return;
                    }
                    if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                        return;
                    }
                    // Only a SELECTED change made while setByUser is true sends the state; a
                    // deselection never sends anything. enableInnerComps clears the flag around
                    // its own setSelected(true), so enabling the controls does not resend the
                    // state.
                    if (e.getStateChange() == ItemEvent.SELECTED && setByUser.get()) {
                        sendCmd(CmdPortCmdType.Set, SetupStepSelected,
                                String.valueOf(IntelleCalState.ICS_DEFINE_BACKGROUND.num()));
                    }
                }
            });
            getBorderBtn().setIcon(Ticon.Minus.getIcon());
        }
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        // Lists only the two slider keys; the setup-state key is sent but not listed.
        List<String> tmp = new ArrayList<String>();
        tmp.add(BackFocusSlider);
        tmp.add(BackIrisSlider);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        // Watching both keys makes the handler report their changes, and those reports reach
        // propertyChange.
        sendCmd(CmdPortCmdType.WatchAddParam, BackFocusSlider, null);
        sendCmd(CmdPortCmdType.WatchAddParam, BackIrisSlider, null);
    }
    
    @Override
    protected void addTriggersToHandler() {
    }
    
    @Override
    protected void removeWatchesFromHandler() {
        // Mirrors addWatchesToHandler; keep both in step with getKnownCmdKeys.
        sendCmd(CmdPortCmdType.WatchDelete, BackFocusSlider, null);
        sendCmd(CmdPortCmdType.WatchDelete, BackIrisSlider, null);
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
    }

    @Override
    public final void applyState(final IntelleCalSetupGroupSteps.SetupStepState state) {
        // Applying the same state again returns before anything is repainted. A new state is
        // stored even when there is no border button.
        if (state.equals(setupStepState)) {
            return;
        }
        setupStepState = state;
        if (this.getBorderBtn() == null) {
            return;
        }

        ImageIcon icon = null;
        // Every state keeps the default border colour except DoneExpert, which turns it yellow.
        Color col = defaultBorderColor;
        switch (setupStepState) {
            case Done:
                icon = Ticon.Ok.getIcon();
                break;
            case Todo:
                icon = Ticon.Minus.getIcon();
                if (GlobalSettings.isDeveloperMode()) {
                    System.out.println("Set border TODO for Background FI");
                }
                break;
            case DoneExpert:
                icon = Ticon.Ok.getIcon();
                if (GlobalSettings.isDeveloperMode()) {
                    System.out.println("Set border yellow for Background FI");
                }
                col = Color.YELLOW;
                break;
            case DoneUser:
                icon = Ticon.Minus.getIcon();
                break;
            case Calibrating:
                // Calibrating keeps the current icon, restores the default colour and skips the
                // repaint.
                getBorder().setBorderColor(col);
                return;
        }

        this.getBorderBtn().setIcon(icon);
        getBorder().setBorderColor(col);
        this.repaint();
    }

    @Override
    protected void applyOperatorMode(boolean inOpMode) {
    }

    @Override
    public void applyLock(String lockName) {}

    /**
     * Enables or disables the focus and iris controls with their labels.
     * When enabling, the toggle button is selected as well if it exists.
     *
     * @param enable true: enable controls and select the toggle button;
     *          false: just disable
     */
    @Override
    public void enableInnerComps(final boolean enable) {
        this.focusLabel.setEnabled(enable);
        this.focusValControl.setEnabled(enable);
        this.fUnitLabel.setEnabled(enable);
        this.irisLabel.setEnabled(enable);
        this.irisValControl.setEnabled(enable);
        this.iUnitLabel.setEnabled(enable);

        // The flag is cleared so the item listener treats the selection below as programmatic and
        // sends no state command. It is set back afterwards.
        setByUser.set(false);
        // Disabling leaves the button's selection alone; enableComponent is what deselects it.
        if (enable && getBorderBtn() != null && !getBorderBtn().isSelected()) {
            this.getBorderBtn().setSelected(true);
        }
        setByUser.set(true);
    }

    @Override
    public void enableComponent(final boolean enable) {
        if (this.getBorderBtn() != null) {
            // Deselecting fires a DESELECTED event, which the item listener ignores. The button is
            // then disabled after its inner controls.
            if (!enable) {
                getBorderBtn().setSelected(false);
                enableInnerComps(false);
            }
            this.getBorderBtn().setEnabled(enable);
        }
    }

    @Override
    public synchronized void applyDisconnect() {
        if (this.btnGrp != null) {
            // Clears the group so no setup step stays selected after a disconnect.
            this.btnGrp.clearSelection();
        }

        // Reloads both controls from the value map and falls back to each control's current value.
        applyCtrlValue(this.focusValControl, BackFocusSlider, "Background Focus");
        applyCtrlValue(this.irisValControl, BackIrisSlider, "Background Iris");
    }

    /**
     * Apply value for control and its backing variable.
     */
    private void applyCtrlValue(final RailControlColored ctrl, final String which, final String varName) {
        // The control's current value is the fallback passed to getStringVal when the map has no
        // entry.
        String least = String.valueOf(ctrl.getValue());
        String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(which, least);
        final ValueModeDec vm = cleanValueMode(varName, tmp, least);
        // An empty cleaned value leaves the control unchanged.
        if (vm.val.isEmpty()) {
            return;
        }
        int val = Integer.valueOf(vm.val);
        // Negative values are skipped. For example, dragging focus to 120 stores "-1" in the map
        // before the Set is sent; a change event for that key before the device replies then
        // leaves the control at 120.
        if (val >= 0) {
            ctrl.setValue(val);
        }
    }

    @Override
    public void quit() {
        super.quit();
    }
    // </editor-fold>

    /** Handle UserSetupGroup data model events */
    @Override
    public synchronized void propertyChange(final PropertyChangeEvent evt) {
        // Clearing the flag stops the valueChange events raised by setValue from sending a Set
        // back to the device.
        setByUser.set(false);
        if (evt.getPropertyName().equalsIgnoreCase(BackFocusSlider)) {
            applyCtrlValue(this.focusValControl, BackFocusSlider, "Background Focus");
        } else if (evt.getPropertyName().equalsIgnoreCase(BackIrisSlider)) {
            applyCtrlValue(this.irisValControl, BackIrisSlider, "Background Iris");
        }
        setByUser.set(true);
    }

    @Override
    public final void applyExpertMode() {
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        focusValControl = new RailControlColored();
        focusLabel = new javax.swing.JLabel();
        irisValControl = new RailControlColored();
        irisLabel = new javax.swing.JLabel();
        fUnitLabel = new javax.swing.JLabel();
        iUnitLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        // Both controls and their labels start disabled until enableInnerComps(true) is called.
        focusValControl.setEnabled(false);
        focusValControl.setInfo("ft");
        focusValControl.setName("lhg"); // NOI18N
        focusValControl.setUseBlackSpinner(false);
        // Passes every property event to focusValControlPropertyChange, which acts only on
        // "valueChange".
        focusValControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                focusValControlPropertyChange(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(focusValControl, gridBagConstraints);

        focusLabel.setText("Focus");
        focusLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(focusLabel, gridBagConstraints);

        irisValControl.setEnabled(false);
        irisValControl.setInfo("T");
        irisValControl.setName("lhg"); // NOI18N
        irisValControl.setUseBlackSpinner(false);
        irisValControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                irisValControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(irisValControl, gridBagConstraints);

        irisLabel.setText("Iris");
        irisLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(irisLabel, gridBagConstraints);

        fUnitLabel.setText("ft");
        fUnitLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        add(fUnitLabel, gridBagConstraints);

        iUnitLabel.setText("T");
        iUnitLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        add(iUnitLabel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void focusValControlPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_focusValControlPropertyChange
        if (!evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            return;
        }
        if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
            return;
        }
        // A Set is sent only when the step button is enabled and selected and the change did not
        // come from code.
        if (getBorderBtn().isEnabled() && getBorderBtn().isSelected() && setByUser.get()) {
            // Marking the entry "-1" first makes applyCtrlValue ignore it until the device reports
            // a real value.
            cmdPortDeviceInfo.getHandler().getValueMap().put(BackFocusSlider, "-1");
            sendCmd(CmdPortCmdType.Set, BackFocusSlider, String.valueOf(focusValControl.getValue()));
        }
    }//GEN-LAST:event_focusValControlPropertyChange

    private void irisValControlPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_irisValControlPropertyChange
        if (!evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            return;
        }
        if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
            return;
        }
        if (getBorderBtn().isEnabled() && getBorderBtn().isSelected() && setByUser.get()) {
            // Same "-1" marking as for focus, so a stale iris value cannot overwrite the control.
            cmdPortDeviceInfo.getHandler().getValueMap().put(BackIrisSlider, "-1");
            sendCmd(CmdPortCmdType.Set, BackIrisSlider, String.valueOf(irisValControl.getValue()));
        }
    }//GEN-LAST:event_irisValControlPropertyChange

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel fUnitLabel;
    private javax.swing.JLabel focusLabel;
    private RailControlColored focusValControl;
    private javax.swing.JLabel iUnitLabel;
    private javax.swing.JLabel irisLabel;
    private RailControlColored irisValControl;
    // End of variables declaration//GEN-END:variables

}
