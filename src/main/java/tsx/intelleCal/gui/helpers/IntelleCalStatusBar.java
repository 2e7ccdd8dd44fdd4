package tsx.intelleCal.gui.helpers;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Developer status bar of the IntelleCal window: shows the latest info.
 */
public class IntelleCalStatusBar extends JPanel {
	private final JLabel infoLabel = new JLabel(" ");

	public IntelleCalStatusBar() {
		super(new BorderLayout());
		add(infoLabel, BorderLayout.CENTER);
	}

	/** The window the bar is shown in; the bar needs nothing of it. */
	public void setWindow(JFrame window) {
	}

	public void addInfo(final String info) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				infoLabel.setText(info);
			}
		});
	}
}
