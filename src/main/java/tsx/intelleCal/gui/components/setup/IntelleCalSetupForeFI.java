/*
 * Shows the foreground focus and iris as two rail controls, keeps them in step with the device's
 * value map, and sends the user's edits back as Set commands. The toggle button from the base
 * class selects this setup step. When the user selects it, the step number for defining the
 * foreground is sent to the device. The shared setByUser flag marks program-driven changes:
 * propertyChange and enableInnerComps clear it while they move controls or select the button, so
 * the listeners don't echo those changes back as commands. applyState turns the step state into
 * the button icon and the border colour.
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

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * The Foreground FI component (Focus/Iris for Foreground).
 */
public class IntelleCalSetupForeFI extends IntelleCalComponent {
    //####### knowncmdkeys #########
    /** the key for focus slider */
    private static final String ForeFocusSlider = CmdPortKnownCmdKeysIntelleCal.PnForeFocus.key();

    /** the key for iris slider */
    private static final String ForeIrisSlider = CmdPortKnownCmdKeysIntelleCal.PnForeIris.key();

    /** the key for setup step selection */
    private static final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();
    //####### knowncmdkeys #########
    /**
     * label for the focus unit
     */
    private javax.swing.JLabel fUnitLabel;
    /**
     * focus label
     */
    private javax.swing.JLabel focusLabel;
    /** the focus value in ft */
    private com.j3d.gui.components.RailControlColored focusValControl;
    /**
     * label for the iris unit
     */
    private javax.swing.JLabel iUnitLabel;
    /**
     * Label reading "Iris", placed left of the iris control in the second grid row.
     */
    private javax.swing.JLabel irisLabel;
    /**
     * Iris value control, marked with the info text "T"; its value changes are routed to
     * irisValControlPropertyChange.
     */
    private com.j3d.gui.components.RailControlColored irisValControl;

    //<editor-fold defaultstate="collapsed" desc="Constructor">
    /**
     * creates the component
     */
    public IntelleCalSetupForeFI() {
        // Passes a null button group, so this toggle is not tied to any other step's button.
        super(IntelleCalComponentMode.ToggleButton, null, "Define foreground...",
                IntelleCalSetupGroupSteps.ForeFI);
        // initComponents must run before init, because init hides the unit labels it creates.
        initComponents();
        init();
    }

    public IntelleCalSetupForeFI(ButtonGroup btnGrp) {
        super(IntelleCalComponentMode.ToggleButton, btnGrp, "Define foreground...",
                IntelleCalSetupGroupSteps.ForeFI);
        initComponents();
        init();
        // Only this constructor calls applyExpertMode, which does nothing in this class.
        applyExpertMode();
    }

    /**
     * inits the component
     */
    private void init() {
        // The unit labels show only in developer mode; otherwise the unit is shown only through
        // each control's info text.
        if (!GlobalSettings.isDeveloperMode()) {           // unithandling
            fUnitLabel.setVisible(false);
            iUnitLabel.setVisible(false);
        }

        // With no border button there is no listener and no icon, so selection can't send the step
        // state.
        AbstractButton tglBtn = getBorderBtn();
        if (tglBtn != null) {
            tglBtn.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Without device info there is no handler to send to, so selection is ignored.
                    if (cmdPortDeviceInfo == null) {
                        return;
                    }
                    if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                        return;
                    }
                    // Deselection never sends anything, and neither does a programmatic select,
                    // since enableInnerComps clears setByUser first.
                    if (e.getStateChange() == ItemEvent.SELECTED
                            && setByUser.get()) {
                        sendCmd(CmdPortCmdType.Set,
                                SetupStepSelected,
                                String.valueOf(IntelleCalState.ICS_DEFINE_FOREGROUND.num()));
                    }
                }
            });
            // init the icon if possible
            tglBtn.setIcon(Ticon.Minus.getIcon());
        }
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="abstract methods">
    @Override
    protected final List<String> getKnownCmdKeys() {
        // Only the two slider keys are listed; the setup-state key is sent by this class but not
        // listed here.
        List<String> tmp = new ArrayList<String>();
        tmp.add(ForeFocusSlider);
        tmp.add(ForeIrisSlider);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        // Watches both slider keys; removeWatchesFromHandler deletes exactly the same two, so the
        // add and remove calls stay paired.
        sendCmd(CmdPortCmdType.WatchAddParam, ForeFocusSlider, null);
        sendCmd(CmdPortCmdType.WatchAddParam, ForeIrisSlider, null);
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
        sendCmd(CmdPortCmdType.WatchDelete, ForeFocusSlider, null);
        sendCmd(CmdPortCmdType.WatchDelete, ForeIrisSlider, null);
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
    }

    @Override
    public final void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
        // A repeated state returns at once, with no repaint; a new state is stored even when there
        // is no border button.
        if (state.equals(setupStepState)) {
            return;
        }
        setupStepState = state;

        if (getBorderBtn() == null) {
            return;
        }
        ImageIcon icon = null;
        Color col = defaultBorderColor;

        switch (setupStepState) {
            case Done:
                icon = Ticon.Ok.getIcon();
                break;
            case Todo:
                icon = Ticon.Minus.getIcon();
                if (GlobalSettings.isDeveloperMode()) {
                    System.out.println("Set border TODO for Foreground FI");
                }
                break;
            case DoneExpert:
                icon = Ticon.Ok.getIcon();
                if (GlobalSettings.isDeveloperMode()) {
                    System.out.println("Set border yellow for Foreground FI");
                }
                col = Color.YELLOW;
                break;
            case DoneUser:
                icon = Ticon.Minus.getIcon();
                break;
            case Calibrating:
                // Calibrating only resets the border to the default colour; it keeps the current
                // icon and skips repaint.
                getBorder().setBorderColor(col);
                return;
        } // switch

        getBorderBtn().setIcon(icon);
        getBorder().setBorderColor(col);
        repaint();
    }

    @Override
    protected void applyOperatorMode(boolean inOpMode) {
    }

    @Override
    public void applyLock(String lockName) {
    }

    @Override
    public void enableInnerComps(boolean enable) {
        // All six inner components are enabled or disabled together: the label, control and unit
        // label for each value.
        focusLabel.setEnabled(enable);
        focusValControl.setEnabled(enable);
        fUnitLabel.setEnabled(enable);

        irisLabel.setEnabled(enable);
        irisValControl.setEnabled(enable);
        iUnitLabel.setEnabled(enable);

        // select the toggle button when enabled, not as a user action
        setByUser.set(false);
        // Only enabling selects the button; disabling leaves the selection as it is.
        if (enable) {
            if (getBorderBtn() != null && !getBorderBtn().isSelected()) {
                getBorderBtn().setSelected(true);
            }
        }
        // Turned back on at the end, so later clicks and edits count as user actions again.
        setByUser.set(true);
    }

    @Override
    public void enableComponent(boolean enable) {
        // Disabling first deselects the button and disables the inner components, then disables
        // the button. Enabling only re-enables the button, and the inner components stay off until
        // enableInnerComps(true).
        if (getBorderBtn() != null) {
            if (!enable) {
                getBorderBtn().setSelected(false);
                enableInnerComps(false);
            }
            getBorderBtn().setEnabled(enable);
        }
    }

    @Override
    public synchronized void applyDisconnect() {
        // Clears the whole group's selection, then reloads both controls from the value map.
        if (btnGrp != null) {
            btnGrp.clearSelection();
        }
        applyCtrlValue(focusValControl, ForeFocusSlider, "Foreground Focus");
        applyCtrlValue(irisValControl, ForeIrisSlider, "Foreground Iris");
    }

    /**
     * reads the value for the key from the handler and applies it to the control if it is not negative
     */
    private void applyCtrlValue(RailControlColored ctrl, String which, String varName) {
        // The control's current value is the fallback, so a key missing from the map leaves the
        // control where it is. This call needs cmdPortDeviceInfo to be set.
        String least = String.valueOf(ctrl.getValue());
        String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(which, least);
        ValueModeDec vm = cleanValueMode(varName, tmp, least);
        // An empty cleaned value leaves the control untouched.
        if (vm.val.isEmpty()) {
            return;
        }
        // Integer.valueOf throws NumberFormatException when the cleaned value is not a decimal
        // integer.
        int val = Integer.valueOf(vm.val);
        // Negative values are skipped: -1 leaves the control unchanged, while 0 is applied.
        if (val >= 0) {
            ctrl.setValue(val);
        }
    }

    @Override
    public void quit() {
        super.quit();
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="watchtrigger">
    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        // Cleared so that value changes pushed in from the device don't go back out as Set
        // commands. Property names are matched without regard to case, other names are ignored,
        // and the flag is restored either way.
        setByUser.set(false);
        if (evt.getPropertyName().equalsIgnoreCase(ForeFocusSlider)) {
            applyCtrlValue(focusValControl, ForeFocusSlider, "Foreground Focus");
        } else if (evt.getPropertyName().equalsIgnoreCase(ForeIrisSlider)) {
            applyCtrlValue(irisValControl, ForeIrisSlider, "Foreground Iris");
        }
        setByUser.set(true);
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="special">
    @Override
    public final void applyExpertMode() {
        // no special access in this level
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="generated code">
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        // Lays out three columns: labels in column 0, the controls in column 1 (the only column
        // with weight, so it takes extra width), and unit labels in column 2. Focus is in row 0
        // and iris in row 1.
        java.awt.GridBagConstraints gridBagConstraints;

        focusValControl = new com.j3d.gui.components.RailControlColored();
        focusLabel = new javax.swing.JLabel();
        irisValControl = new com.j3d.gui.components.RailControlColored();
        irisLabel = new javax.swing.JLabel();
        fUnitLabel = new javax.swing.JLabel();
        iUnitLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        // Both controls start disabled and only become usable through enableInnerComps(true).
        focusValControl.setEnabled(false);
        focusValControl.setInfo("ft");
        focusValControl.setName("lhg"); // NOI18N
        focusValControl.setUseBlackSpinner(false);
        // Every property change of the control is forwarded, and the handler then filters for
        // "valueChange".
        focusValControl.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                focusValControlPropertyChange(evt);
            }
        });
        // Focus control sits at column 1, row 0 and fills horizontally with weight 1.0.
        gridBagConstraints = new java.awt.GridBagConstraints();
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
        // A 5-pixel right inset separates each label from its control.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(focusLabel, gridBagConstraints);

        irisValControl.setEnabled(false);
        irisValControl.setInfo("T");
        irisValControl.setName("lhg"); // NOI18N
        irisValControl.setUseBlackSpinner(false);
        irisValControl.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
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
        // Only gridx is set, so gridy keeps the GridBagConstraints default of RELATIVE.
        gridBagConstraints.gridx = 2;
        add(fUnitLabel, gridBagConstraints);

        iUnitLabel.setText("T");
        iUnitLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        add(iUnitLabel, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends the focus only for "valueChange" events outside viewer mode, while the toggle button
     * is enabled and selected and the change counts as a user action.
     */
    private void focusValControlPropertyChange(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_focusValControlPropertyChange
    {//GEN-HEADEREND:event_focusValControlPropertyChange
        // val incremented/decremented
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            // Focus changes are not sent in viewer mode.
            if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                return;
            }
            if (getBorderBtn().isEnabled()
                    && getBorderBtn().isSelected()
                    && setByUser.get()) {
                // The integer control value is sent as its decimal string; for example 12 becomes
                // "12".
                sendCmd(CmdPortCmdType.Set, ForeFocusSlider,
                        String.valueOf(focusValControl.getValue()));
            }
        }
    }//GEN-LAST:event_focusValControlPropertyChange

    /**
     * Works like the focus handler, applied to the iris key and control.
     */
    private void irisValControlPropertyChange(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_irisValControlPropertyChange
    {//GEN-HEADEREND:event_irisValControlPropertyChange
        // val incremented/decremented
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            // Iris changes are not sent in viewer mode.
            if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                return;
            }
            if (getBorderBtn().isEnabled()
                    && getBorderBtn().isSelected()
                    && setByUser.get()) {
                // The iris value is sent as a decimal string, the same way as the focus value.
                sendCmd(CmdPortCmdType.Set, ForeIrisSlider,
                        String.valueOf(irisValControl.getValue()));
            }
        }
    }//GEN-LAST:event_irisValControlPropertyChange

    //</editor-fold>
}
