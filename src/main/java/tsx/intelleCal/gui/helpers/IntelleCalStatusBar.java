package tsx.intelleCal.gui.helpers;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Developer status bar of the IntelleCal window: shows the latest info and, on a click, all infos
 * so far.
 */
public class IntelleCalStatusBar extends JPanel {
	private final JLabel infoLabel = new JLabel(" ");
	private final List<String> infos = new ArrayList<>();
	private JFrame window;

	public IntelleCalStatusBar() {
		super(new BorderLayout());
		add(infoLabel, BorderLayout.CENTER);
		infoLabel.setToolTipText("Click to show all messages");
		infoLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showInfos();
			}
		});
	}

	public void setWindow(JFrame window) {
		this.window = window;
	}

	public void addInfo(final String info) {
		final String line = new SimpleDateFormat("HH:mm:ss").format(new Date()) + "  " + info;
		synchronized (infos) {
			infos.add(line);
		}
		SwingUtilities.invokeLater(() -> infoLabel.setText(line));
	}

	private List<String> getInfos() {
		synchronized (infos) {
			return new ArrayList<>(infos);
		}
	}

	private void showInfos() {
		JTextArea area = new JTextArea(String.join("\n", getInfos()), 15, 60);
		area.setEditable(false);
		JOptionPane.showMessageDialog(window, new JScrollPane(area), "IntelleCal messages", JOptionPane.PLAIN_MESSAGE);
	}
}
