package tsx.control;

import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxData.MotorTypeEnum;

/**
 * Names one motor of the rig by rail and eye. The name is the rail code followed by the eye
 * code, e.g. "AL" or "TFR", the same key the motor maps and calibration data use.
 */
public class MotorIdentifier {
	private MotorEnum rail;
	private MotorTypeEnum eye;

	public MotorIdentifier() {
	}

	public MotorIdentifier(String name) {
		setName(name);
	}

	public MotorIdentifier(MotorEnum rail, MotorTypeEnum eye) {
		this.rail = rail;
		this.eye = eye;
	}

	public MotorIdentifier(MotorIdentifier id) {
		this(id.rail, id.eye);
	}

	public static String getDefaultName(MotorEnum rail, MotorTypeEnum eye) {
		return String.valueOf(rail) + eye;
	}

	public String getName() {
		return getDefaultName(rail, eye);
	}

	/** Unknown codes leave rail or eye null. */
	public void setName(String name) {
		int split = name.length() - 1;
		rail = MotorEnum.fromString(name.substring(0, split));
		eye = MotorTypeEnum.fromString(name.substring(split));
	}

	public MotorEnum getRail() {
		return rail;
	}

	public void setRail(MotorEnum rail) {
		this.rail = rail;
	}

	public MotorTypeEnum getEye() {
		return eye;
	}

	public void setEye(MotorTypeEnum eye) {
		this.eye = eye;
	}

	/** Motor number on the SPC: two per rail, left first, so 0..13. */
	public int toInt() {
		return rail.ordinal() * 2 + eye.ordinal();
	}
}
