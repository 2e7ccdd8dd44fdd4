/*
 * Step component for choosing the foreground at maximum zoom, built on IntelleCalSetupSelectForeZ
 * with step ForeMaxZoom. doBorderBtnStateChange sends a Set of the SetupStepSelected key carrying
 * the numeric ICS_DEFINE_ROI_AT_MAX_ZOOM state, except in viewer mode. enableInnerComps selects
 * the border button programmatically; most other overrides only delegate to the superclass.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;

import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.ButtonGroup;

import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalSetupSelectForeZMax extends IntelleCalSetupSelectForeZ
{
    //<editor-fold defaultstate="collapsed" desc="design">

    /**
     * Creates new form IntelleCalSetupSelectForeZMax
     */
    public IntelleCalSetupSelectForeZMax()
    {
        super(null,"Select foreground @ max Zoom",IntelleCalSetupGroupSteps.ForeMaxZoom);

        initComponents();
    }

    /**
     * Unlike the no-argument constructor, this one also runs init and applyExpertMode after laying
     * out the form.
     */
    public IntelleCalSetupSelectForeZMax(ButtonGroup btnGrp)
    {
        super(btnGrp,"Select foreground @ max Zoom",IntelleCalSetupGroupSteps.ForeMaxZoom);

        initComponents();

        init();
        applyExpertMode();
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="component methods">

    @Override
    protected final List<String> getKnownCmdKeys()
    {
        return super.getKnownCmdKeys();
    }

    @Override
    protected void addWatchesToHandler()
    {
        super.addWatchesToHandler();
    }

    @Override
    protected void addTriggersToHandler()
    {
        super.addTriggersToHandler();
    }

    @Override
    protected void removeWatchesFromHandler()
    {
        super.removeWatchesFromHandler();
    }

    @Override
    protected void doBorderBtnStateChange()
    {
        // Viewer mode sends no step selection.
        if(guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode))
            return;

        sendCmd(CmdPortCmdType.Set, super.SetupStepSelected, String.valueOf(IntelleCalState.ICS_DEFINE_ROI_AT_MAX_ZOOM.num()));
    }

    @Override
    protected void applyOperatorMode(boolean inOpMode)
    {

    }

    //override if needed
    @Override
    public void applyLock(String lockName)
    {
        return;
    }

    @Override
    public void enableInnerComps(boolean enable)
    {
        // Disabling changes nothing, so a selected button stays selected.
        if(!enable)
            return; //nothing to do when disabled

        // The selection made below happens with setByUser false, and the flag is set back to true
        // afterwards.
        setByUser.set(false);
        // Only an unselected button is selected, so enabling again while it is already selected
        // changes nothing.
        if(enable && getBorderBtn() != null && !getBorderBtn().isSelected())
        {
            getBorderBtn().setSelected(true);
        }
        setByUser.set(true);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="closing">
    @Override
    public void quit()
    {
        super.quit();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="action listener">
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="swing code">
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());
    }
    //</editor-fold>

}
