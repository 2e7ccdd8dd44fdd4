/*
 * Base for setup steps whose only control is the border toggle button, built in ToggleButton mode
 * with the given button group, title and step. The constructor does not call init, so the Minus
 * icon and the item listener exist only once a subclass calls it. After that, a user selection of
 * the button runs the subclass's doBorderBtnStateChange. applyState turns the reported step state
 * into the border colour and the icon. The step watches no command keys and reacts to no property
 * events.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Ticon;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;

/**
 * Setup step whose only control is its border toggle button: the user selects it to define the
 * foreground at one zoom end. Subclasses send the step in doBorderBtnStateChange.
 */
public abstract class IntelleCalSetupSelectForeZ extends IntelleCalComponent {
    /** Key under which the selected setup step is sent. */
    protected final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();

    public IntelleCalSetupSelectForeZ(ButtonGroup btnGrp, String title, IntelleCalSetupGroupSteps step) {
        super(IntelleCalComponentMode.ToggleButton, btnGrp, title, step);
    }

    /** Sends the step when the user (not the code) selects the border button. */
    protected void init() {
        getBorderBtn().setIcon(Ticon.Minus.getIcon());
        getBorderBtn().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only a selection by the user counts: deselection, for example when another
                // button in the group is picked, is ignored, and so are selections made while
                // setByUser is false or before device info is attached.
                if (cmdPortDeviceInfo != null && e.getStateChange() == ItemEvent.SELECTED && setByUser.get())
                    doBorderBtnStateChange();
            }
        });
    }

    protected abstract void doBorderBtnStateChange();

    @Override
    protected List<String> getKnownCmdKeys() {
        return new ArrayList<>();
    }

    @Override
    protected void addWatchesToHandler() {
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
        // A repeated state returns early, so there is no needless repaint.
        if (state.equals(setupStepState))
            return;
        setupStepState = state;
        // Only DoneExpert gets a yellow border; every other state gets the default border colour.
        Color col = state == IntelleCalSetupGroupSteps.SetupStepState.DoneExpert ? Color.YELLOW : defaultBorderColor;
        getBorder().setBorderColor(col);
        // Calibrating keeps whatever icon is already shown; Done and DoneExpert show Ok, and any
        // other state shows Minus.
        if (state != IntelleCalSetupGroupSteps.SetupStepState.Calibrating)
            getBorderBtn().setIcon(state == IntelleCalSetupGroupSteps.SetupStepState.Done
                    || state == IntelleCalSetupGroupSteps.SetupStepState.DoneExpert ? Ticon.Ok.getIcon() : Ticon.Minus.getIcon());
        repaint();
    }

    @Override
    public void enableComponent(boolean enable) {
        // Disabling also deselects the button and disables the inner components. Enabling only
        // re-enables the button and does not restore the earlier selection.
        if (!enable) {
            getBorderBtn().setSelected(false);
            enableInnerComps(false);
        }
        getBorderBtn().setEnabled(enable);
    }

    @Override
    public void applyDisconnect() {
        // Clearing the group only deselects buttons, and the listener ignores deselection, so no
        // step is sent on disconnect.
        if (btnGrp != null)
            btnGrp.clearSelection();
    }

    @Override
    public void applyExpertMode() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }
}
