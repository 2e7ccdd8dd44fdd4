package tsx.intelleCal.gui.helpers;

import javax.swing.JSpinner;

/**
 * Editor of a CmdSpinnerModel spinner: shows whole numbers, or up to three decimals when asked.
 */
public class CmdSpinnerEditor extends JSpinner.NumberEditor {

	public CmdSpinnerEditor(JSpinner spinner, boolean showDecimals) {
		super(spinner, showDecimals ? "0.###" : "0");
	}
}
