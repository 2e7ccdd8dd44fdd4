package zennotra.tb2basics;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Helpers shared by the windows: menu items and buttons whose action command is
 * cmd + "#" + value (just cmd without a value), the expert mode item and indicator, the reboot
 * label, file extensions and path histories.
 */
public class FlexCCUtilities {

    private static final String EXPERT_INDICATOR = "expertIndicator";

    public static JMenuItem createMenu(String text, String cmd, String value, Icon icon, ActionListener l) {
        return setup(new JMenuItem(text, icon), cmd, value, l);
    }

    public static JCheckBoxMenuItem createCheckBoxMenu(String text, String cmd, String value, Icon icon, ActionListener l) {
        return setup(new JCheckBoxMenuItem(text, icon), cmd, value, l);
    }

    /** A toolbar button: shows the icon (the text where there is none), the text as tooltip. */
    public static JButton createButton(String text, String cmd, String value, Icon icon, ActionListener l) {
        JButton button = setup(new JButton(icon), cmd, value, l);
        if (icon == null)
            button.setText(text);
        button.setToolTipText(text);
        return button;
    }

    private static <B extends AbstractButton> B setup(B item, String cmd, String value, ActionListener l) {
        item.setActionCommand(value == null ? cmd : cmd + "#" + value);
        item.addActionListener(l);
        return item;
    }

    /** Check box for the expert mode of the window named by key; its command starts with "expert". */
    public static JCheckBoxMenuItem createExpertMenuItem(ActionListener l, String key) {
        JCheckBoxMenuItem item = createCheckBoxMenu("Expert Mode", "expert", key, null, l);
        item.setSelected(GlobalSettings.isLocalExpertMode(key));
        return item;
    }

    /** Shows or removes the "Expert Mode" label at the right end of the menu bar. */
    public static void showExpertModeIndicatorOnMenuBar(JMenuBar bar, boolean expert) {
        for (Component c : bar.getComponents()) {
            if (EXPERT_INDICATOR.equals(c.getName()))
                bar.remove(c);
        }
        if (expert) {
            Component glue = Box.createHorizontalGlue();
            glue.setName(EXPERT_INDICATOR);
            bar.add(glue);
            JLabel label = new JLabel("Expert Mode ");
            label.setName(EXPERT_INDICATOR);
            label.setForeground(Color.RED);
            bar.add(label);
        }
        bar.revalidate();
        bar.repaint();
    }

    /** Label the settings panels show while the device needs a reboot. */
    public static JLabel createRebootLabel() {
        JLabel label = new JLabel("Reboot required");
        label.setForeground(Color.RED);
        label.setToolTipText("The device must be rebooted for the changes to take effect");
        return label;
    }

    /** The part after the last dot of the file name, without the dot; "" if there is none. */
    public static String getExtension(String file) {
        String name = new java.io.File(file).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Puts path first in the history section (keys "0", "1", ...), keeping at most max entries. */
    public static void addHistoryItem(String section, String path, int max) {
        Map<String, String> history = GlobalSettings.getSection(section);
        List<String> items = new ArrayList<>(history.values());
        items.remove(path);
        items.add(0, path);
        history.clear();
        for (int i = 0; i < items.size() && i < max; i++)
            history.put(String.valueOf(i), items.get(i));
    }
}
