package tsx.intelleCal.gui.helpers;

import javax.swing.SpinnerNumberModel;

/**
 * Number model of the spinners whose value is sent to the IntelleCal PC as a command value.
 */
public class CmdSpinnerModel extends SpinnerNumberModel {

	public CmdSpinnerModel(double value, double min, double max, double step) {
		super(value, min, max, step);
	}

	public double getDoubleValue() {
		return getNumber().doubleValue();
	}

	public int getIntegerValue() {
		return (int) Math.round(getDoubleValue());
	}

	/** The value as sent: without fraction when it is whole (8.0 gives "8"). */
	public String getStringValue() {
		double d = getDoubleValue();
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
