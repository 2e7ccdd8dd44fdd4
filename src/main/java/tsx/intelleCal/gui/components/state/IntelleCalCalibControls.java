/*
 * Stacks two labels: the calibration state name and the elapsed calibration time. A Swing Timer
 * only redraws the time. The time itself comes from the clock: startMillis holds the running
 * origin while counting, and elapsedMillis holds the frozen total while stopped. Only
 * updateElapsedTime(true) starts counting. End states, a disconnect or updateElapsedTime(false)
 * stop it, and quit stops the timer for good. The component sends and watches no command keys.
 */
package tsx.intelleCal.gui.components.state;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.Timer;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.IntelleCalSetupStateHandler;

/**
 * Shows the calibration state and the time the calibration has been running.
 */
public class IntelleCalCalibControls extends IntelleCalComponent {
    private final JLabel stateLabel = new JLabel(IntelleCalState.ICS_DISCONNECTED.stateName());
    private final JLabel elapsedLabel = new JLabel();
    /**
     * The tick only repaints the label, so a late or missed tick loses no time.
     */
    private final Timer elapsedTimer = new Timer(1000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            showElapsedTime();
        }
    });
    private long startMillis;
    private long elapsedMillis;

    public IntelleCalCalibControls() {
        super(IntelleCalComponentMode.Label, null, "Calibration", null);
        setLayout(new GridLayout(0, 1));
        setOpaque(false);
        add(stateLabel);
        add(elapsedLabel);
        // Nothing is running and elapsedMillis is 0 here, so this shows 00:00:00.
        showElapsedTime();
    }

    public void setSetupStepChanger(IntelleCalSetupStateHandler setupChanger) {
    }

    /** Shows the state; an end state stops the elapsed time. */
    public void setSetupState(IntelleCalState ics) {
        stateLabel.setText(ics.stateName());
        // States numbered at or below ICS_CALIBRATION_COMPLETE freeze the time. No state ever
        // starts it.
        if (ics.num() <= IntelleCalState.ICS_CALIBRATION_COMPLETE.num())
            updateElapsedTime(false);
    }

    /** Starts (true) or stops (false) counting the calibration time. */
    public synchronized void updateElapsedTime(boolean running) {
        if (running && !elapsedTimer.isRunning()) {
            // Resuming moves the origin back by the time already counted. For example, with 90000
            // ms stored, the label reads 100 s after ten more seconds. A start while already
            // running changes nothing.
            startMillis = System.currentTimeMillis() - elapsedMillis;
            elapsedTimer.start();
        } else if (!running && elapsedTimer.isRunning()) {
            // This freezes the total so that a later start continues from it.
            elapsedMillis = System.currentTimeMillis() - startMillis;
            elapsedTimer.stop();
        }
        showElapsedTime();
    }

    public synchronized void resetElapsedTime() {
        // While running, counting restarts from now. While stopped, the label reads zero, and the
        // next start begins from zero.
        elapsedMillis = 0;
        startMillis = System.currentTimeMillis();
        showElapsedTime();
    }

    private synchronized long getElapsedSeconds() {
        // Integer division truncates, so 1999 ms shows as 1 s.
        return (elapsedTimer.isRunning() ? System.currentTimeMillis() - startMillis : elapsedMillis) / 1000;
    }

    private void showElapsedTime() {
        long s = getElapsedSeconds();
        // For example, s = 3725 gives 01:02:05. Hours do not wrap, so 100 hours or more prints
        // three digits.
        elapsedLabel.setText(String.format("Elapsed time: %02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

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
    protected void applyOperatorMode(boolean inOpMode) {
    }

    @Override
    public void applyLock(String lockName) {
    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
    }

    @Override
    public void enableInnerComps(boolean enable) {
    }

    @Override
    public void enableComponent(boolean enable) {
    }

    @Override
    public void applyDisconnect() {
        updateElapsedTime(false);
    }

    @Override
    public void applyExpertMode() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void quit() {
        // The timer is stopped first, so no tick redraws the label after quitting.
        elapsedTimer.stop();
        super.quit();
    }
}
