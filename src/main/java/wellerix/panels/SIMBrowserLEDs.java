package wellerix.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The status LEDs of a SIM: power, USB and signal. A SIM reports one state per LED, the colour
 * it shows: "black", "green", "yellow" or "red".
 */
public class SIMBrowserLEDs extends JPanel {

	private static final String[] LETTERS = {"P", "U", "S"};
	private static final String[] NAMES = {"Power", "USB", "Signal"};
	/** Meaning of black, green, yellow and red for each LED. */
	private static final String[][] MEANINGS = {
		{"off", "on", "starting", "failure"},
		{"no connection", "connected", "busy", "error"},
		{"no signal", "signal ok", "signal unstable", "signal error"}};
	private static final String[] COLORS = {"black", "green", "yellow", "red"};

	private final ImageIcon[] icons = {
		new ImageIcon(getClass().getResource("/wellerix/icons/black_led.png")),
		new ImageIcon(getClass().getResource("/wellerix/icons/green_led.png")),
		new ImageIcon(getClass().getResource("/wellerix/icons/yellow_led.png")),
		new ImageIcon(getClass().getResource("/wellerix/icons/red_led.png"))};

	private final JLabel[] leds = new JLabel[LETTERS.length];

	public SIMBrowserLEDs() {
		setBackground(new Color(0, 0, 0, 0));
		setRequestFocusEnabled(false);
		setLayout(new GridLayout(1, 0, 1, 1));
		Dimension dim = new Dimension(20, 11);
		for (int i = 0; i < leds.length; i++) {
			leds[i] = new JLabel(LETTERS[i], icons[0], SwingConstants.CENTER);
			leds[i].setFont(leds[i].getFont().deriveFont(8f));
			leds[i].setHorizontalTextPosition(SwingConstants.TRAILING);
			leds[i].setIconTextGap(2);
			leds[i].setMaximumSize(dim);
			leds[i].setMinimumSize(dim);
			leds[i].setPreferredSize(dim);
			add(leds[i]);
		}
	}

	/** Shows the i-th state on the i-th LED; a missing or unknown state shows black. */
	public void setLedStates(LinkedList<String> states) {
		for (int i = 0; i < leds.length; i++) {
			int color = i < states.size() ? Arrays.asList(COLORS).indexOf(states.get(i)) : 0;
			leds[i].setIcon(icons[Math.max(color, 0)]);
		}
	}

	/** For each LED a table of its states to a tooltip row "<TD>name</TD><TD>meaning</TD>". */
	public static LinkedList<HashMap<String, String>> getTooltip() {
		LinkedList<HashMap<String, String>> tips = new LinkedList<HashMap<String, String>>();
		for (int i = 0; i < NAMES.length; i++) {
			HashMap<String, String> tip = new HashMap<String, String>();
			for (int c = 0; c < COLORS.length; c++)
				tip.put(COLORS[c], "<TD>" + NAMES[i] + "</TD><TD>" + MEANINGS[i][c] + "</TD>");
			tips.add(tip);
		}
		return tips;
	}
}
