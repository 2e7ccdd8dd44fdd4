/*
 * Provides a setup checkbox bound to the device's rig-inverted parameter. A user toggle sends a
 * Set with "TRUE" or "FALSE". Watched updates arrive through propertyChange and are applied with
 * setByUser cleared, so they are not sent back. When device info is applied, the stored value is
 * read; if there is none yet, a worker thread waits about 600 ms and reads it once more. Most
 * lifecycle hooks are empty.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.helpers.ValueModeDec;

/**
 * User component Inverted Rig for setup mode.
 *
 */
public class IntelleCalSetupInvertedRig extends IntelleCalComponent {
    private static final String RigInverted = CmdPortKnownCmdKeysIntelleCal.PnRigIsInverted.key();
    /**
     * Created in initComponents, so init, which adds the listener, must run after it.
     */
    private JCheckBox invertCheckBox;
    /**
     * Creates new form IntelleCalSetupInvertedRig
     */
    public IntelleCalSetupInvertedRig() {
        // Label mode, with no button group and no setup step.
        super(IntelleCalComponentMode.Label, null, "Inverted Rig", null);
        initComponents();
        init();
    }

    @Override
    public void applyExpertMode() {
    }

    // <editor-fold defaultstate="collapsed" desc="Init">
    private void init() {
        invertCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (cmdPortDeviceInfo == null) {
                    return;
                }
                // Only user toggles are sent. For example, a checked box sends "TRUE".
                if (setByUser.get()) {
                    boolean val = invertCheckBox.isSelected();
                    sendCmd(CmdPortCmdType.Set, RigInverted, String.valueOf(val).toUpperCase());
                }
            }
        });



        // applyExpertMode is empty in this class.
        applyExpertMode();
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        List<String> tmp = new ArrayList<String>();
        tmp.add(RigInverted);
        return tmp;
    }
    @Override
    protected void addWatchesToHandler() {
        sendCmd(CmdPortCmdType.WatchAddParam, RigInverted, null);
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
        sendCmd(CmdPortCmdType.WatchDelete, RigInverted, null);
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
        // An empty fallback means a missing key leads to the delayed read instead of a change to
        // the checkbox.
        final String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(RigInverted, "");
        if (tmp != null && !tmp.isEmpty()) {
            // Boolean.valueOf yields true only for "true" in any case, so text such as "1"
            // unchecks the box.
            invertCheckBox.setSelected(Boolean.valueOf(tmp.toLowerCase()));
        } else {
            updateLazyFirstTime();
        }
    }

    @Override
    protected void applyOperatorMode(boolean inOpMode) {
    }

    @Override
    public void applyLock(String lockName) {}

    @Override
    public void applyState(final IntelleCalSetupGroupSteps.SetupStepState state) {}

    @Override
    public void enableInnerComps(final boolean enable) {}

    @Override
    public void enableComponent(final boolean enable) {}

    @Override
    public void applyDisconnect() {}

    /**
     * Workaround to apply the first time received value to component.
     */
    private void updateLazyFirstTime() {
        // Nothing notifies this local object, so wait(600) serves only as a timed pause unless the
        // thread is interrupted.
        final Object syn = new Object();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (syn) {
                        syn.wait(600);
                    }
                    // The value is read only once; if it is still empty, the checkbox keeps its
                    // state. An interrupt skips the whole read and leaves the flag unchanged.
                    setByUser.set(false);
                    final String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(RigInverted, "");
                    if (tmp != null && !tmp.isEmpty()) {
                        // This setSelected runs on the worker thread, not on the Swing event
                        // thread.
                        invertCheckBox.setSelected(Boolean.valueOf(tmp.toLowerCase()));
                    }
                    setByUser.set(true);
                } catch (InterruptedException ex) {
                    System.err.println("Waiting for first update in IntelleCalSetupInvertedRig interrupted.");
                }
            }
        });
        thread.start();
    }

    @Override
    public void quit() {
        super.quit();
    }
    // </editor-fold>

    /** Handle UserSetupGroup data model events */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The flag is set back to true on both exits, the early return and the normal end.
        setByUser.set(false);
        String least = String.valueOf(invertCheckBox.isSelected());
        // Looks up the event's property name rather than RigInverted; the checkbox state as "true"
        // or "false" is the fallback.
        String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(evt.getPropertyName(), least);
        final ValueModeDec vm = cleanValueMode("Focus Optimization", tmp, least);
        tmp = vm.val;
        if (tmp.isEmpty()) {
            setByUser.set(true);
            return;
        }
        try {
            // For example, "TRUE" becomes "true" and checks the box; any other text unchecks it.
            boolean val = Boolean.valueOf(tmp.toLowerCase());
            invertCheckBox.setSelected(val);
        } catch (Exception ex) {
            System.err.println("Unable to decode number of Focus Optimization");
        }

        setByUser.set(true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        invertCheckBox = new javax.swing.JCheckBox();

        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        // Uses the default font one point smaller.
        invertCheckBox.setFont(invertCheckBox.getFont().deriveFont(invertCheckBox.getFont().getSize()-1f));
        invertCheckBox.setText("LE and RE swapped");
        invertCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        add(invertCheckBox, new java.awt.GridBagConstraints());
    }// </editor-fold>//GEN-END:initComponents

}
