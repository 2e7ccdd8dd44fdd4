/*
 * A small console for one cmdPort device. setInfo attaches it to a device's handler, and send logs
 * the command line and sends it. Each key that is sent gets a listener on the handler's value map,
 * so answers are logged with "<". All output goes through log onto the event thread, and detach
 * removes every listener before a new device is set or the window is disposed.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import tsx.intelleCal.data.CmdPortDeviceInfo;

/**
 * Command line of one IntelleCal PC: sends a command (type, key, value) and shows what comes back,
 * the values of the keys sent so far and the connection events.
 */
public class CmdPortCmdLineTester extends JFrame implements PropertyChangeListener, Shutdown {
    private final JComboBox<CmdPortCmdType> typeBox = new JComboBox<>(CmdPortCmdType.values());
    private final JTextField keyField = new JTextField(16);
    private final JTextField valueField = new JTextField(10);
    private final JButton sendBtn = new JButton("Send");
    private final JTextArea logArea = new JTextArea(20, 60);
    /**
     * Holds the keys that already have a value-map listener, in the order they were first sent;
     * being a set, it keeps a key from being listened to twice.
     */
    private final Set<String> listenedKeys = new LinkedHashSet<>();
    private CmdPortDeviceInfo info;

    public CmdPortCmdLineTester() {
        super("IntelleCal command line");
        // Closing only hides the window and keeps its listeners; quit is what detaches and
        // disposes.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        JPanel cmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cmdPanel.add(typeBox);
        cmdPanel.add(new JLabel("Key"));
        cmdPanel.add(keyField);
        cmdPanel.add(new JLabel("Value"));
        cmdPanel.add(valueField);
        cmdPanel.add(sendBtn);
        logArea.setEditable(false);
        getContentPane().add(cmdPanel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
        ActionListener sendAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                send();
            }
        };
        sendBtn.addActionListener(sendAction);
        // Pressing Enter in either text field sends too, just like the button.
        keyField.addActionListener(sendAction);
        valueField.addActionListener(sendAction);
        pack();
    }

    public synchronized void setInfo(CmdPortDeviceInfo info) {
        // Detaching first removes the former device's listeners; info must not be null, since
        // setTitle and getHandler use it.
        detach();
        this.info = info;
        setTitle("IntelleCal command line - " + info);
        if (info.getHandler() != null)
            info.getHandler().addCommunicatorPropListener(this);
    }

    /** Sends the command; an empty value is sent as none. */
    private synchronized void send() {
        String key = keyField.getText().trim();
        String value = valueField.getText().trim();
        CmdPortCmdType type = (CmdPortCmdType) typeBox.getSelectedItem();
        // Nothing is sent without a device handler or a key; a value alone is not enough.
        if (info == null || info.getHandler() == null || key.isEmpty())
            return;
        if (listenedKeys.add(key))
            info.getHandler().getValueMap().addPropertyChangeListener(key, this);
        // The log line reads "> cmd key value", or only "> cmd key" when the value is empty.
        log("> " + type.cmd() + " " + key + (value.isEmpty() ? "" : " " + value));
        try {
            info.getHandler().send(type, key, value.isEmpty() ? null : value);
        } catch (UnsupportedCmdTypeException ex) {
            log("! unsupported command type " + type.cmd());
        }
    }

    private void log(final String line) {
        // Appends on the event thread whichever thread calls log.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                logArea.append(line + "\n");
            }
        });
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Both the handler's own property changes and the value-map changes of listened keys
        // arrive here.
        log("< " + evt.getPropertyName() + " = " + evt.getNewValue());
    }

    /** Stops following the device and closes; the window can be given a device again. */
    @Override
    public void quit() {
        detach();
        dispose();
    }

    private synchronized void detach() {
        if (info != null && info.getHandler() != null) {
            info.getHandler().removeCommunicatorPropListener(this);
            for (String key : listenedKeys)
                info.getHandler().getValueMap().removePropertyChangeListener(key, this);
        }
        // Cleared even when there was no handler, so keys are listened to afresh on the next
        // device.
        listenedKeys.clear();
        info = null;
    }
}
