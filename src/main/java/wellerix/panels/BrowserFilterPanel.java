package wellerix.panels;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The device filter dialog's content: one check box per device family, checked = shown. The
 * exclude list holds the families not shown, as the texts the browser's DeviceFilter matches
 * (part of a device model string, or "DAISY", "SIM", "XPORT").
 */
public class BrowserFilterPanel extends JPanel {

	private static final String[] FILTERS = {"SIP", "SNU", "3WM", "SPG", "DAISY", "SIM", "XPORT"};
	private static final String[] LABELS = {"SIP devices", "SNU devices", "3WM devices", "SPG devices",
		"Daisy chain devices", "SIM devices (USB)", "XPort reset modules"};

	private final JCheckBox[] boxes = new JCheckBox[FILTERS.length];
	/** Entries of the list that no check box stands for; they are kept as they are. */
	private final List<String> others = new LinkedList<String>();

	public BrowserFilterPanel() {
		setLayout(new GridLayout(0, 1));
		setBorder(BorderFactory.createTitledBorder("Show"));
		for (int i = 0; i < FILTERS.length; i++) {
			boxes[i] = new JCheckBox(LABELS[i], true);
			add(boxes[i]);
		}
	}

	public void setExcludeList(List<String> excludes) {
		others.clear();
		for (JCheckBox box : boxes)
			box.setSelected(true);
		for (String exclude : excludes) {
			int i = indexOf(exclude);
			if (i < 0)
				others.add(exclude);
			else
				boxes[i].setSelected(false);
		}
	}

	public List<String> getExcludeList() {
		List<String> excludes = new LinkedList<String>(others);
		for (int i = 0; i < FILTERS.length; i++)
			if (!boxes[i].isSelected())
				excludes.add(FILTERS[i]);
		return excludes;
	}

	private static int indexOf(String exclude) {
		for (int i = 0; i < FILTERS.length; i++)
			if (FILTERS[i].equalsIgnoreCase(exclude))
				return i;
		return -1;
	}
}
