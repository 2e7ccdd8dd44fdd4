/*
 * A Swing panel that shows calibration state messages in two stacked labels: a larger info line
 * and a bold error or warning line. setSetupState maps an IntelleCalState to a message type. It
 * takes the text from the device's value map when one is waiting there, otherwise from the state's
 * default text. decideForVisualization then either sets a label or opens a modal dialog. When a
 * dialog is answered, a trigger is sent back over the command port on a new thread. A second path,
 * newMultiUpdate and doMultiParamUpdate, uses a MultiParamUpdateHandler and the multiUpSync
 * monitor: a background thread waits until both the state and the device message have arrived, or
 * until 1.5 s pass, before showing the message.
 */
package tsx.intelleCal.gui.components.state;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.cmdPort.helpers.Utils;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalStateMessage extends IntelleCalComponent {

    /**
     * Collects one value for each key in the blueprint. Keys outside the blueprint and repeat puts
     * of a key already stored are ignored, so the first value wins. When every key has a value,
     * one thread waiting on syncObj is woken.
     */
    public class MultiParamUpdateHandler {

        private final java.util.List<String> bluePrint;
        private final Map<String, String> paramMap;
        /**
         * paramlock guards paramMap; syncObj is a separate monitor used only for the wake-up, so
         * waiters never need paramlock.
         */
        private final Object paramlock = new Object();
        private final Object syncObj;

        public MultiParamUpdateHandler(java.util.List<String> bluePrint, Object syncObj) {
            this.syncObj = syncObj;
            // A null blueprint becomes an empty list; done() is then true at once, but put stores
            // nothing and so never notifies.
            this.bluePrint = bluePrint == null ? new ArrayList<>() : bluePrint;
            paramMap = new HashMap<>();
        }

        /**
         * Caller must hold paramlock; returns a copy so the map can be read after the lock is
         * released.
         */
        private Map<String, String> get() {
            Map<String, String> tmp = new HashMap<>();
            tmp.putAll(paramMap);
            return tmp;
        }

        /**
         * Only blueprint keys are ever stored, so equal sizes mean every key is present; e.g. with
         * two keys, the second distinct put makes this true.
         */
        private boolean done() {
            return paramMap.size() == bluePrint.size();
        }

        public void put(String param, String value) {
            synchronized (paramlock) {
                // Locks are taken in the order paramlock, then syncObj. If no thread is waiting
                // yet when notify runs, the wake-up is lost and the waiter falls back to its
                // timeout.
                if (bluePrint.contains(param) && !paramMap.containsKey(param)) {
                    paramMap.put(param, value);
                    if (done()) { // continue since done
                        synchronized (syncObj) {
                            syncObj.notify();
                        }
                    }
                }
            }
        }

        public Map<String, String> getMap() {
            synchronized (paramlock) {
                return get();
            }
        }

        /**
         * Clears the collected values but keeps the blueprint, so the handler can be reused for
         * the next cycle.
         */
        public void reset() {
            synchronized (paramlock) {
                paramMap.clear();
            }
        }

        public boolean isDone() {
            synchronized (paramlock) {
                return done();
            }
        }
    }

    private enum MsgType {
        Info, Warning, Error, Confirm;
    }

    /**
     * Used as the watched parameter, the property-change name and a key in both the device value
     * map and msgWaiter.
     */
    private static final String ICalMsg = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalMessage.key();
    /**
     * Only a blueprint key; its value is put locally by newMultiUpdate and never comes from the
     * device.
     */
    private static final String ICalState = "state";

    /**
     * Dark red for errors; the warning colour is yellow, and both are applied to errorMsgLabel.
     */
    private static final Color ErrorLabelErrColor = new Color(0x99, 0x00, 0x00);
    private static final Color ErrorLabelWarnColor = new Color(0xCC, 0xCC, 0x00);

    private final Object multiUpSync = new Object();
    /**
     * True while a background wait cycle runs; it gates propertyChange input and stops a second
     * cycle from starting.
     */
    private final AtomicBoolean newMsgWaiterCycle = new AtomicBoolean(false);

    /**
     * The blueprint needs both the device message and the locally set state before the waiter is
     * notified.
     */
    private final MultiParamUpdateHandler msgWaiter = new MultiParamUpdateHandler(new ArrayList<String>() {
        {
            add(ICalMsg);
            add(ICalState);
        }
    }, multiUpSync);

    /**
     * Creates new form IntelleCalStateMessage
     */
    public IntelleCalStateMessage() {
        super(IntelleCalComponentMode.Label, null, "Info", null);
        initComponents();
        // Must follow initComponents, because the labels are created there.
        init();
    }

    private void init() {
        currentMsgLabel.setText("");
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        final List<String> tmp = new ArrayList<>();
        tmp.add(ICalMsg);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        // removeWatchesFromHandler deletes this same watch on the message parameter.
        sendCmd(CmdPortCmdType.WatchAddParam, ICalMsg, null);
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
        sendCmd(CmdPortCmdType.WatchDelete, ICalMsg, null);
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
    public void applyExpertMode() {
    }

    @Override
    public void applyDisconnect() {
    }

    /**
     * Null is ignored. Errors and warnings share errorMsgLabel and differ only in colour, so the
     * latest call replaces the text.
     */
    private void showErrorMsg(String msg) {
        if (msg == null) {
            return;
        }
        errorMsgLabel.setForeground(ErrorLabelErrColor);
        errorMsgLabel.setText(msg);
    }

    private void showWarningMsg(String msg) {
        if (msg == null) {
            return;
        }
        errorMsgLabel.setForeground(ErrorLabelWarnColor);
        errorMsgLabel.setText(msg);
    }

    private void showInfoMsg(String msg) {
        if (msg == null) {
            return;
        }
        currentMsgLabel.setText(msg);
    }

    /**
     * Returns the device message after Utils.removeQuotationMarks if the value map holds a
     * non-empty one, else the fallback unchanged. The stored value is then reset to "" so a later
     * state does not show the same message again.
     */
    private String getIcalMsg(String fallback) {
        String s = fallback;
        if ((cmdPortDeviceInfo != null) && (cmdPortDeviceInfo.getHandler() != null)) {
            final String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(ICalMsg, "");
            if ((tmp != null) && !tmp.isEmpty()) {
                s = Utils.removeQuotationMarks(tmp);
                cmdPortDeviceInfo.getHandler().getValueMap().put(ICalMsg, "");//reset value
            }
        }
        return s;
    }

    /**
     * Info, Warning and Error only set labels. Confirm opens a modal dialog on the calling thread,
     * except in operator or viewer mode, where it only shows the text and so sends no confirmation
     * trigger.
     */
    private void decideForVisualization(MsgType msgType, String title, String msg) {
        switch (msgType) {
            case Info:
                showInfoMsg(msg);
                break;
            case Warning:
                showWarningMsg(msg);
                break;
            case Error:
                showErrorMsg(msg);
                break;
            case Confirm:
                if (inOperatorMode || guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                    showInfoMsg(msg);
                    return;
                }
                showOkDialog(msgType, title, msg);
                break;
        }
    }

    /**
     * Info and Warning ask retry-or-continue, Error asks for OK; Confirm has no branch and shows
     * nothing.
     */
    private void decideForDialog(MsgType msgType, String title, String msg) {
        switch (msgType) {
            case Info:
            case Warning:
                showRetryDialog(title, msg);
                break;
            case Error:
                showOkDialog(msgType, title, msg);
                break;
        }
    }

    private void showOkDialog(MsgType msgType, String title, String msg) {
        // DEFAULT_OPTION is passed as the message type; its value equals PLAIN_MESSAGE, so no icon
        // is drawn. The trigger is sent only after the dialog closes; Warning sends none, and
        // Confirm reuses the info-confirmed trigger.
        JOptionPane.showMessageDialog(this, Utils.removeQuotationMarks(msg), title, JOptionPane.DEFAULT_OPTION);
        switch (msgType) {
            case Info:
                sendThreadCmd(CmdPortCmdType.DoTrigger,
                        CmdPortKnownCmdKeysIntelle.PnTriggerInfoConfirmed.key(), "true");
                break;
            case Error:
                sendThreadCmd(CmdPortCmdType.DoTrigger,
                        CmdPortKnownCmdKeysIntelle.PnTriggerErrorConfirmed.key(), "true");
                break;
            case Confirm:
                sendThreadCmd(CmdPortCmdType.DoTrigger,
                        CmdPortKnownCmdKeysIntelle.PnTriggerInfoConfirmed.key(), "true");
                break;
        }
    }

    private void showRetryDialog(String title, String msg) {
        // "Retry" is the first option and returns YES_OPTION (0), "Continue" returns NO_OPTION
        // (1); closing the dialog returns CLOSED_OPTION and no trigger is sent.
        final int result = JOptionPane.showOptionDialog(this,
                Utils.removeQuotationMarks(msg), title,
                JOptionPane.YES_NO_OPTION, JOptionPane.DEFAULT_OPTION,
                null, new Object[]{"Retry", "Continue"}, "Continue");
        if (result == JOptionPane.YES_OPTION) {
            sendThreadCmd(CmdPortCmdType.DoTrigger,
                    CmdPortKnownCmdKeysIntelle.PnTriggerRetry.key(), "true");
        } else if (result == JOptionPane.NO_OPTION) {
            sendThreadCmd(CmdPortCmdType.DoTrigger,
                    CmdPortKnownCmdKeysIntelle.PnTriggerContinue.key(), "true");
        }
    }

    /**
     * One new thread per command, so the caller, often the dialog path, is not blocked by the
     * send. Any Throwable is caught and only the command and key are logged.
     */
    private void sendThreadCmd(final CmdPortCmdType cmd, final String key, final String val) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendCmd(cmd, key, val);
                } catch (Throwable e) {
                    System.err.println("Exception " + IntelleCalStateMessage.class.getCanonicalName()
                            + "while trying to send cmd: " + cmd.cmd() + " - key: " + key);
                }
            }
        });
        sender.start();
    }

    /**
     * The thread does a single timed wait with no loop on isDone. It goes on after either the
     * handler's notify or 1500 ms, and also after an interrupt, using whatever message has
     * arrived.
     */
    private void doMultiParamUpdate(final IntelleCalState ics) {
        Thread up = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (multiUpSync) {
                    try {
                        multiUpSync.wait(1500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // Mirrors the warning and error groups of setSetupState. The message comes from
                // msgWaiter rather than the value map, and falls back to the state's default text
                // when absent or empty.
                switch (ics) {
                    case ICS_LOOKUP_WARNING:
                    case ICS_MATCHING_ZOOM_WARNING:
                    case ICS_MATCHING_BACKGROUND_WARNING:
                    case ICS_MATCHING_FOREGROUND_WARNING:
                        String msg1 = msgWaiter.getMap().get(IntelleCalStateMessage.ICalMsg);
                        if ((msg1 == null) || msg1.isEmpty()) {
                            msg1 = ics.defaultStateMsg();
                        }
                        decideForVisualization(MsgType.Warning,
                                "Warning Message",
                                Utils.removeQuotationMarks(msg1));
                        break;
                    case ICS_CALIBRATION_EMPTY:
                    case ICS_CALIBRATION_ABORTED:
                    case ICS_CAL_ERROR_WRONG_DIRECTION:
                    case ICS_CAL_ERROR_CLIPPING:
                    case ICS_COM_ERROR:
                    case ICS_LIC_ERROR:
                        String msg2 = msgWaiter.getMap().get(IntelleCalStateMessage.ICalMsg);
                        if ((msg2 == null) || msg2.isEmpty()) {
                            msg2 = ics.defaultStateMsg();
                        }
                        decideForVisualization(MsgType.Error,
                                "Error Message",
                                Utils.removeQuotationMarks(msg2));
                        break;
                    case ICS_UPLOADING_LUTS:
                    default:
                        break;
                }
                // The flag is cleared before the map entry is reset, so a new cycle may start, and
                // a stale message is not picked up later by getIcalMsg.
                newMsgWaiterCycle.set(false);
                if ((cmdPortDeviceInfo != null) && (cmdPortDeviceInfo.getHandler() != null)) {
                    cmdPortDeviceInfo.getHandler().getValueMap().put(ICalMsg, "");//reset value
                }
            }
        });
        up.start();
    }

    @Override
    public void quit() {
        if ((cmdPortDeviceInfo != null) && (cmdPortDeviceInfo.getHandler() != null)) {
            // Stops listening for errorResponse before the base class shuts down.
            cmdPortDeviceInfo.getHandler().removeCommunicatorPropListener("errorResponse", this);
        }
        super.quit();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Property names are matched ignoring case. A message is kept only while a cycle is
        // active, and only the first one in a cycle counts.
        if (evt.getPropertyName().equalsIgnoreCase(ICalMsg)) {
            if (newMsgWaiterCycle.get()) {
                msgWaiter.put(ICalMsg, (String) evt.getNewValue());
            }
        } else if (evt.getPropertyName().equalsIgnoreCase("errorResponse")) {
        }
    }

    /**
     * The collected values are cleared even when a cycle is already running; a new cycle starts
     * only if none is. The waiting thread is started before the state is put and the message is
     * requested, so it is usually already waiting when the second value arrives.
     */
    private void newMultiUpdate(IntelleCalState ics) {
        msgWaiter.reset();
        if (newMsgWaiterCycle.compareAndSet(false, true)) {
            doMultiParamUpdate(ics);
            msgWaiter.put(ICalState, ics.name());
            if ((cmdPortDeviceInfo != null) && (cmdPortDeviceInfo.getHandler() != null)) {
                sendThreadCmd(CmdPortCmdType.Get, ICalMsg, "");
            }
        }
    }

    /**
     * Example: ICS_COM_ERROR with an empty message in the value map shows ics.defaultStateMsg() in
     * dark red on errorMsgLabel. With a non-empty message it shows that message instead and resets
     * the stored value.
     */
    public void setSetupState(IntelleCalState ics) {
        switch (ics) {
            case ICS_LOOKUP_WARNING:
            case ICS_MATCHING_ZOOM_WARNING:
            case ICS_MATCHING_BACKGROUND_WARNING:
            case ICS_MATCHING_FOREGROUND_WARNING:
                decideForVisualization(MsgType.Warning,
                        "Warning Message",
                        getIcalMsg(ics.defaultStateMsg()));
                break;
            case ICS_CALIBRATION_EMPTY:
            case ICS_CALIBRATION_ABORTED:
            case ICS_CAL_ERROR_WRONG_DIRECTION:
            case ICS_CAL_ERROR_CLIPPING:
            case ICS_COM_ERROR:
            case ICS_LIC_ERROR:
                decideForVisualization(MsgType.Error,
                        "Error Message",
                        getIcalMsg(ics.defaultStateMsg()));
                break;
            case ICS_CONFIRM_CHART_REMOVAL:
                // In operator or viewer mode the default text is shown as info and getIcalMsg is
                // not called, so any device message stays in the value map.
                if (inOperatorMode || guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                    decideForVisualization(MsgType.Info,
                            "Information",
                            ics.defaultStateMsg());
                    return;
                }
                decideForVisualization(MsgType.Confirm,
                        "Confirm...",
                        getIcalMsg(ics.defaultStateMsg()));
                break;
            case ICS_LOOKUP:
            case ICS_MATCHING_ZOOM:
            case ICS_MATCHING_BACKGROUND:
            case ICS_MATCHING_FOREGROUND:
            case ICS_OPTIMIZING_IRIS:
            case ICS_UPLOADING_LUTS:
                decideForVisualization(MsgType.Info,
                        "Information",
                        ics.defaultStateMsg());
                break;
            default:
                // States not listed clear both labels to "", unlike the " " placeholder set at
                // creation.
                currentMsgLabel.setText("");
                errorMsgLabel.setText("");
                break;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Lays out two labels in one GridBag column, each stretching horizontally with a 5-pixel
        // gap between them. The " " text keeps each label's height while it is empty.
        java.awt.GridBagConstraints gridBagConstraints;

        currentMsgLabel = new javax.swing.JLabel();
        errorMsgLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        currentMsgLabel.setFont(currentMsgLabel.getFont().deriveFont(currentMsgLabel.getFont().getSize()+2f));
        currentMsgLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(currentMsgLabel, gridBagConstraints);

        errorMsgLabel.setFont(errorMsgLabel.getFont().deriveFont(errorMsgLabel.getFont().getStyle() | java.awt.Font.BOLD, errorMsgLabel.getFont().getSize()+1));
        // Same colour as ErrorLabelErrColor (153 is 0x99), so the first error shows no change of
        // colour.
        errorMsgLabel.setForeground(new java.awt.Color(153, 0, 0));
        errorMsgLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(errorMsgLabel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel currentMsgLabel;
    private javax.swing.JLabel errorMsgLabel;
    // End of variables declaration//GEN-END:variables
}
