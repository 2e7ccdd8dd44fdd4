package tsx.intelleCal.gui.helpers;

import tsx.intelleCal.gui.components.defs.ValueMode;

/**
 * A value from the IntelleCal PC split into its mode and the plain value.
 */
public class ValueModeDec {
	public final ValueMode mode;
	public final String val;

	public ValueModeDec(ValueMode mode, String val) {
		this.mode = mode;
		this.val = val;
	}
}
