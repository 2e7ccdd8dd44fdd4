/*
 * Shows a SystemDump's progress and log lines; call setSystemDump before the dump starts so that
 * no event is missed.
 */
package zennotra.systemdump;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows the progress of a SystemDump and the lines it logs.
 */
public class SystemDumpProgressPanel extends JPanel {

	/**
	 * The range 0 to 100 matches the percentages SystemDump fires.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JTextArea logArea = new JTextArea();

	public SystemDumpProgressPanel() {
		setLayout(new BorderLayout(5, 5));
		progressBar.setStringPainted(true);
		logArea.setEditable(false);
		add(progressBar, BorderLayout.NORTH);
		add(new JScrollPane(logArea), BorderLayout.CENTER);
	}

	public void setSystemDump(SystemDump dump) {
		dump.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				handlePropertyChange(evt);
			}
		});
	}

	private void handlePropertyChange(PropertyChangeEvent evt) {
		// Events arrive on the dump thread, so the update is queued on the event thread; the
		// progress value can be cast to Integer because SystemDump fires an int.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (SystemDump.PROP_PROGRESS.equals(evt.getPropertyName()))
					progressBar.setValue((Integer) evt.getNewValue());
				else if (SystemDump.PROP_MESSAGE.equals(evt.getPropertyName()))
					logArea.append(evt.getNewValue() + "\n");
			}
		});
	}
}
