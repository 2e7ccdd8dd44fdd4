package wellerix.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This LEDpanel represents the status LEDs of the WelleRix program.
 * The class is very simple and only has a few LED colors.
 * 
 */
public class BrowserLEDs extends JPanel {
	
	//
	// properties for the colors
	//
	public static final int black = 0;
	/**
	 * Together with black these are the 2-bit codes read from ledstates, so they must stay within
	 * 0..3; setColor shows any other value as yellow.
	 */
	public static final int green = 1;
	public static final int red = 2;
	public static final int yellow = 3;
	
	//
	// some properties for the led-behaviour
	//
	private static final int TEMPLOOP = 0x9; // 1001
	private static final int TEMPBITS = 0x10;
	private static final int NONE_TEMPLOOP = 0x8; // 1000
	private static final int NONE_TEMPBITS = 0xE;

	//
	// The icons for the several states.
	//
	private final ImageIcon iblack = 
		new ImageIcon(getClass().getResource("/wellerix/icons/black_led.png"));
	private final ImageIcon igreen = 
		new ImageIcon(getClass().getResource("/wellerix/icons/green_led.png"));
	private final ImageIcon ired = 
		new ImageIcon(getClass().getResource("/wellerix/icons/red_led.png"));
	private final ImageIcon iyellow = 
		new ImageIcon(getClass().getResource("/wellerix/icons/yellow_led.png"));

	//
	// The current ledstates. 
	//
	private int ledstates = 0;
	
	//
	// Empty constructor.
	//
	public BrowserLEDs() {
		// Initialize the ledComponents:
		initComponents();
		// Set the Background to transparent:
		setBackground(new Color(0, 0, 0, 0));
		
		// The array order fixes the index passed to getStateFromInt. Indexes 0..8 map to their bit
		// pairs, and otherLed at 9 has none.
		leds = new JLabel[10];
		
		leds[0] = leftLed;
		leds[1] = rightLed;
		leds[2] = syncLed;
		leds[3] = depthLed;
		leds[4] = alignLed;
		leds[5] = colorLed;
		leds[6] = focusLed;
		leds[7] = metaLed;
		leds[8] = tempLed;
		leds[9] = otherLed;
		
		// Zero puts every pair at black, which matches the icons set in initComponents, so a first
		// setLedStates(0) changes nothing.
		ledstates = 0;
		
		// This runs last because it needs leds filled. It replaces the 13x13 sizes set in
		// initComponents.
		applyVertical();
	}

	
	/**
	 * Sets the text position and a fixed size for every label. Vertical puts the letter below the
	 * icon in an 11x23 cell. Horizontal puts it after the icon in a 20x11 cell.
	 */
	private void applyVertical() {
		int vpos = 0;
		int hpos = 0;
		int gap = 0;
		Dimension dim = null;
		
		for (JLabel led : leds) {
			if (vertical) {
				vpos = SwingConstants.BOTTOM;
				hpos = SwingConstants.CENTER;
				gap = 1;
				dim = new Dimension(11, 23);
			}
			else {
				vpos = SwingConstants.CENTER;
				hpos = SwingConstants.TRAILING;
				gap = 2;
				dim = new Dimension(20, 11);
			}
			
			led.setVerticalTextPosition(vpos);
			led.setHorizontalTextPosition(hpos);
			led.setIconTextGap(gap);
			led.setMaximumSize(dim);
			led.setMinimumSize(dim);
			led.setPreferredSize(dim);
			led.setSize(dim);
		}

		// Lays out again so the new label sizes take effect at once.
		doLayout();
		validate();
	}
	
	//
	// This is the main-method for LED-setting.
	//
	private void setColor(JLabel led, int color) {
		// Any code other than 0, 1 or 2 falls through to yellow.
		switch (color) {
		case black:
			led.setIcon(iblack);
			break;
		case green:
			led.setIcon(igreen);
			break;
		case red:
			led.setIcon(ired);
			break;
		default:
			led.setIcon(iyellow);
		}
	}
	
	/**
	 * Sets the LED that is in the "other status"-panel.
	 */
	public void setOtherLed(int color) {
		// setLedStates paints otherLed black whenever the state changes, so this has to be called
		// again after such a change.
		setColor(otherLed, color);
	}

	
	/**
	 * Results the current ledstates. Any system which should check if the 
	 * corresponding led-state has changed needs to get the current states 
	 * and shift them to its configuration.
	 */
	public int getLedStates() {
		return ledstates;
	}
	
	/**
	 * Returns the corresponding ledstate.<br>
	 * 0 = left<br>
	 * 1 = right<br>
	 * 2 = sync<br>
	 * 3 = depth<br>
	 * 4 = align<br>
	 * 5 = color<br>
	 * 6 = focus<br>
	 * 7 = meta<br>
	 * 8 = temp<br>
	 * Any other index results black.
	 */
	private int getStateFromInt(int index) {
		// The bit pairs run in reverse order of the index. Left (0) sits at bits 14-15, down to
		// meta (7) at bits 0-1, giving a shift of 14 - 2*index. Temp (8) sits above them at bits
		// 16-17.
		int b = 0;

		switch (index) {
		case 7:
			b = 0;
			break;
		case 6:
			b = 2;
			break;
		case 5:
			b = 4;
			break;
		case 4:
			b = 6;
			break;
		case 3:
			b = 8;
			break;
		case 2:
			b = 10;
			break;
		case 1:
			b = 12;
			break;
		case 0:
			b = 14;
			break;
		case 8:
			b = 16;
			break;
		default:
			return black;
		}

		// Shift binds tighter than &, so this is (ledstates >> b) & 3. For example, ledstates
		// 0x4001 gives left = 1 (green) and meta = 1 (green), with all others black.
		return ledstates >> b & 0x3;
	}
	
	
	/**
	 * Changes the state of every component.<br>
	 * The algorithm is here pretty simple:<br>
	 * Every component has 2 bits in the 
	 * ledstate-int which describe one of the four states.
	 * Bits 14-15 are for the left led, bits 12-13 for the
	 * right led. And so on... sync, depth and align led. After them
	 * the colorled state, the focusled and the metaled (bits 0-1).
	 * The templed uses bits 16-17.
	 */
	public void setLedStates(int newstate) {
		// If the parameter equals the current ledstate
		// no changes are needed:
		if (newstate == ledstates)
			return;

		ledstates = newstate;

		// Runs over all ten labels. Index 9 (otherLed) always gets black from getStateFromInt.
		for (int i = 0; i < leds.length; i++)
			setColor(leds[i], getStateFromInt(i));
	}
	
	/**
	 * Results <code>true</code>, if the <code>BrowserLEDs</code> are in 
	 * vertical state, otherwise <code>false</code>.
	 * @return flag
	 */
	public boolean isVertical() {
		return vertical;
	}
	
	/**
	 * Sets the <code>BrowserLEDs</code> to horizontal or vertical state.
	 * @param vertical true, if BrowserLEDs are repesentd from top to down
	 */
	public void setVertical(boolean vertical) {
		// Skipping an unchanged value avoids a needless layout pass.
		if (this.vertical == vertical)
			return;
		
		this.vertical = vertical;
		
		applyVertical();
	}

	
	
	// "leds" to work on in setLedStates
	private JLabel[] leds;


	//
	// here the vertical property and the ledLabels are definied
	//
	
	private boolean vertical = false;
	
	private JLabel alignLed;
	private JLabel colorLed;
	private JLabel depthLed;
	private JLabel focusLed;
	private JLabel leftLed;
	private JLabel metaLed;
	private JLabel otherLed;
	private JLabel rightLed;
	private JLabel syncLed;
	private JLabel tempLed;

	/**
	 * Called from the constructor before leds is filled, because the array needs these labels to
	 * exist.
	 */
	private void initComponents() {
		// Initialize the labels:

		leftLed = new JLabel();
		rightLed = new JLabel();
		syncLed = new JLabel();
		depthLed = new JLabel();
		alignLed = new JLabel();
		colorLed = new JLabel();
		focusLed = new JLabel();
		metaLed = new JLabel();
		tempLed = new JLabel();
		otherLed = new JLabel();

		setRequestFocusEnabled(false);
		// One row with as many columns as labels and 1 px gaps. The add order below gives the
		// left-to-right order L R S D A C F M T O.
		setLayout(new GridLayout(1, 0, 1, 1));

		// The letter is drawn in an 8-point font next to the icon.
		leftLed.setFont(leftLed.getFont().deriveFont(8f));
		leftLed.setHorizontalAlignment(SwingConstants.CENTER);
		
		leftLed.setIcon(iblack);
		leftLed.setText("L");
		leftLed.setAlignmentY(0.0F);
		leftLed.setDoubleBuffered(true);
		leftLed.setIconTextGap(2);
		// These 13x13 sizes last only until applyVertical runs at the end of the constructor.
		leftLed.setMaximumSize(new Dimension(13, 13));
		leftLed.setMinimumSize(new Dimension(13, 13));
		leftLed.setPreferredSize(new Dimension(13, 13));
		add(leftLed);

		rightLed.setFont(rightLed.getFont().deriveFont(8f));
		rightLed.setHorizontalAlignment(SwingConstants.CENTER);
		rightLed.setIcon(iblack);
		rightLed.setText("R");
		rightLed.setAlignmentY(0.0F);
		rightLed.setDoubleBuffered(true);
		rightLed.setIconTextGap(2);
		rightLed.setMaximumSize(new Dimension(13, 13));
		rightLed.setMinimumSize(new Dimension(13, 13));
		rightLed.setPreferredSize(new Dimension(13, 13));
		add(rightLed);

		syncLed.setFont(syncLed.getFont().deriveFont(8f));
		syncLed.setHorizontalAlignment(SwingConstants.CENTER);
		syncLed.setIcon(iblack);
		syncLed.setText("S");
		syncLed.setAlignmentY(0.0F);
		syncLed.setDoubleBuffered(true);
		syncLed.setIconTextGap(2);
		syncLed.setMaximumSize(new Dimension(13, 13));
		syncLed.setMinimumSize(new Dimension(13, 13));
		syncLed.setPreferredSize(new Dimension(13, 13));
		add(syncLed);

		depthLed.setFont(depthLed.getFont().deriveFont(8f));
		depthLed.setHorizontalAlignment(SwingConstants.CENTER);
		depthLed.setIcon(iblack);
		depthLed.setText("D");
		depthLed.setAlignmentY(0.0F);
		depthLed.setDoubleBuffered(true);
		depthLed.setIconTextGap(2);
		depthLed.setMaximumSize(new Dimension(13, 13));
		depthLed.setMinimumSize(new Dimension(13, 13));
		depthLed.setPreferredSize(new Dimension(13, 13));
		add(depthLed);

		alignLed.setFont(alignLed.getFont().deriveFont(8f));
		alignLed.setHorizontalAlignment(SwingConstants.CENTER);
		alignLed.setIcon(iblack);
		alignLed.setText("A");
		alignLed.setAlignmentY(0.0F);
		alignLed.setDoubleBuffered(true);
		alignLed.setIconTextGap(2);
		alignLed.setMaximumSize(new Dimension(13, 13));
		alignLed.setMinimumSize(new Dimension(13, 13));
		alignLed.setPreferredSize(new Dimension(13, 13));
		add(alignLed);

		colorLed.setFont(colorLed.getFont().deriveFont(8f));
		colorLed.setHorizontalAlignment(SwingConstants.CENTER);
		colorLed.setIcon(iblack);
		colorLed.setText("C");
		colorLed.setAlignmentY(0.0F);
		colorLed.setDoubleBuffered(true);
		colorLed.setIconTextGap(2);
		colorLed.setMaximumSize(new Dimension(13, 13));
		colorLed.setMinimumSize(new Dimension(13, 13));
		colorLed.setPreferredSize(new Dimension(13, 13));
		add(colorLed);

		focusLed.setFont(focusLed.getFont().deriveFont(8f));
		focusLed.setHorizontalAlignment(SwingConstants.CENTER);
		focusLed.setIcon(iblack);
		focusLed.setText("F");
		focusLed.setAlignmentY(0.0F);
		focusLed.setDoubleBuffered(true);
		focusLed.setIconTextGap(2);
		focusLed.setMaximumSize(new Dimension(13, 13));
		focusLed.setMinimumSize(new Dimension(13, 13));
		focusLed.setPreferredSize(new Dimension(13, 13));
		add(focusLed);

		metaLed.setFont(metaLed.getFont().deriveFont(8f));
		metaLed.setHorizontalAlignment(SwingConstants.CENTER);
		metaLed.setIcon(iblack);
		metaLed.setText("M");
		metaLed.setAlignmentY(0.0F);
		metaLed.setDoubleBuffered(true);
		metaLed.setIconTextGap(2);
		metaLed.setMaximumSize(new Dimension(13, 13));
		metaLed.setMinimumSize(new Dimension(13, 13));
		metaLed.setPreferredSize(new Dimension(13, 13));
		add(metaLed);

		tempLed.setFont(tempLed.getFont().deriveFont(8f));
		tempLed.setHorizontalAlignment(SwingConstants.CENTER);
		tempLed.setIcon(iblack);
		tempLed.setText("T");
		tempLed.setAlignmentY(0.0F);
		tempLed.setDoubleBuffered(true);
		tempLed.setIconTextGap(2);
		tempLed.setMaximumSize(new Dimension(13, 13));
		tempLed.setMinimumSize(new Dimension(13, 13));
		tempLed.setPreferredSize(new Dimension(13, 13));
		add(tempLed);

		otherLed.setFont(otherLed.getFont().deriveFont(8f));
		otherLed.setHorizontalAlignment(SwingConstants.CENTER);
		otherLed.setIcon(iblack);
		otherLed.setText("O");
		otherLed.setAlignmentY(0.0F);
		otherLed.setDoubleBuffered(true);
		otherLed.setIconTextGap(2);
		otherLed.setMaximumSize(new Dimension(13, 13));
		otherLed.setMinimumSize(new Dimension(13, 13));
		otherLed.setPreferredSize(new Dimension(13, 13));
		add(otherLed);

	}
}
