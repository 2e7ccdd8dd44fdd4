/*
 * Shows the connection state of the attached device's command handler in a label and copies the
 * same text to the status bar, if one is set. setCmdPortDeviceInfo first detaches from the
 * previous handler, then registers for the new handler's property events and shows its current
 * state. After that, each "state" event updates the label.
 */
package tsx.intelleCal.gui.components.state;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.IntelleCalStatusBar;

/**
 * Shows the state of the connection to the IntelleCal PC that runs the analysis.
 */
public class IntelleCalAnalysisStatus extends JPanel implements PropertyChangeListener, Shutdown {
    private final JLabel stateLabel = new JLabel("IntelleCal PC: " + ConnectionState.DISCONNECTED.name());
    private CmdPortDeviceInfo info;
    private IntelleCalStatusBar statusBar;

    public IntelleCalAnalysisStatus() {
        super(new BorderLayout());
        setOpaque(false);
        add(stateLabel, BorderLayout.CENTER);
    }

    public void setCmdPortDeviceInfo(CmdPortDeviceInfo info) {
        // Without this step the old handler would keep updating the label after a switch of
        // device.
        quit();
        this.info = info;
        if (info != null && info.getHandler() != null) {
            info.getHandler().addCommunicatorPropListener(this);
            showState(info.getHandler().getConnectionState());
        }
    }

    public void setStatusBar(IntelleCalStatusBar statusBar) {
        this.statusBar = statusBar;
    }

    private void showState(ConnectionState state) {
        // This is only reached once info is set and not null, because both callers run only after
        // setCmdPortDeviceInfo has registered this listener.
        String text = "IntelleCal PC @" + info.getIpString() + ": " + state.name();
        stateLabel.setText(text);
        if (statusBar != null)
            statusBar.addInfo(text);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The property name is matched without regard to case; other properties, and values that
        // are not a ConnectionState, are ignored.
        if (evt.getPropertyName().equalsIgnoreCase("state") && evt.getNewValue() instanceof ConnectionState)
            showState((ConnectionState) evt.getNewValue());
    }

    @Override
    public void quit() {
        if (info != null && info.getHandler() != null)
            info.getHandler().removeCommunicatorPropListener(this);
    }
}
