/*
 * Keeps a stereo rig's metric control values and its per-eye motor values in step. When the metric
 * control notifies, its focus, iris, zoom, interaxial and convergence values become motor
 * increments, using loaded calibration data with floating-null offsets when present and a raw
 * passthrough otherwise. Motor, metric and config controls are observed; update sends metric
 * notifications to updateTsxMotorControlValues and config notifications to applyConfiguration, and
 * ignores motor notifications. Rig and lens data chosen by name from the collections feed the
 * metric conversions, and replacing calibration, lens or rig data raises the two data-changed
 * flags and notifies this object's own observers.
 */
package tsx.control;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import tsx.calibration.TsxCalibData;
import tsx.calibration.TsxData;
import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxData.MotorTypeEnum;
import tsx.calibration.TsxData.UnitEnum;
import tsx.calibration.TsxData.WrongDataException;
import tsx.calibration.TsxLensData;
import tsx.calibration.TsxLensDataCollection;
import tsx.calibration.TsxMetricValue;
import tsx.calibration.TsxRigData;
import tsx.calibration.TsxRigDataCollection;
import tsx.utility.StereoObjects;
import tsx.utility.StereoValues;

public class TsxCalibrationControl extends Observable implements Observer {

	private static final int DEFAULT_MINIMUM = 0;
	/**
	 * Full-scale divisor for interaxial and convergence control values: a control value of 65535
	 * gives a scale of 1.0 in getInteraxial and in getConvergenceDelta.
	 */
	private static final int DEFAULT_MAXIMUM = 0xFFFF;

	/**
	 * Convergence control value for which getConvergenceDelta returns a zero delta, so the back
	 * rails get no extra offset.
	 */
	private static final int CONVERGE_INFINITY = 0;

	private TsxRigDataCollection tsxRigDataCollection;
	private TsxLensDataCollection tsxLensDataCollection;

	private TsxCalibData tsxCalibData;
	private TsxRigData tsxRigData;
	private TsxLensData tsxLensData;

	private TsxMotorControl tsxMotorControl;
	private TsxMetricControl tsxMetricControl;
	private TsxConfigControl tsxConfigControl;

	/**
	 * The data flags are raised whenever calibration, lens or rig data is replaced; the value
	 * flags are cleared while an update is running and raised again when it ends.
	 */
	private boolean motorDataChanged;
	private boolean metricDataChanged;
	private boolean motorValueChanged;
	private boolean metricValueChanged;

	public TsxCalibrationControl() {
		this(null, null, null);
	}

	public TsxCalibrationControl(TsxCalibData tsxCalibData) {
		this(tsxCalibData, null, null);
	}

	public TsxCalibrationControl(TsxCalibrationControl tsxCalibrationControl) {
		this(tsxCalibrationControl.getTsxCalibData(), tsxCalibrationControl.getTsxRigDataCollection(),
				tsxCalibrationControl.getTsxLensDataCollection());
	}

	public TsxCalibrationControl(TsxRigDataCollection tsxRigData, TsxLensDataCollection tsxLensData) {
		this(null, tsxRigData, tsxLensData);
	}

	/**
	 * Rig data defaults to the TS2W entry and lens data to the entry named "unknown" when a
	 * collection is given. Motor and metric controls start null and must be attached through their
	 * setters before any update can move motors.
	 */
	public TsxCalibrationControl(TsxCalibData tsxCalibData, TsxRigDataCollection tsxRigDataCollection,
			TsxLensDataCollection tsxLensDataCollection) {
		super();

		this.tsxCalibData = tsxCalibData;
		this.tsxRigDataCollection = tsxRigDataCollection;
		this.tsxLensDataCollection = tsxLensDataCollection;

		if (tsxRigDataCollection != null) {
			this.tsxRigData = tsxRigDataCollection.getRigData(TsxData.RIG_VERSION_TS2W);
		}
		if (tsxLensDataCollection != null) {
			this.tsxLensData = tsxLensDataCollection.getLensData("unknown");
		}

		this.tsxMotorControl = null;
		this.tsxMetricControl = null;

		this.motorDataChanged = true;
		this.metricDataChanged = true;
		this.motorValueChanged = true;
		this.metricValueChanged = true;
	}

	private void updateTsxMetricControlValues(TsxMotorControl tsxMotorControl) {
		setMotorValueChanged(false);
		this.tsxMotorControl = tsxMotorControl;
		updateTsxMetricControl3dValues(tsxMotorControl);
		setMotorValueChanged(true);
	}

	private void updateTsxMetricControl3dValues(TsxMotorControl tsxMotorControl) {
		// Hier muss Baseline gerechnet werden aus Controller 3D Werten
		getTsxMetricControl().setInteraxialValue(getTsxMotorControl().getBaseline());
		// Hier muss Konvergenz gerechnet werden aus Controller 3D Werten
		getTsxMetricControl().setConvergenceValue(getTsxMotorControl().getVergence());
	}

	/**
	 * Runs for each metric control notification and is the only path from metric values to motor
	 * values.
	 */
	private void updateTsxMotorControlValues(TsxMetricControl tsxMetricControl, Object arg) {
		setMetricValueChanged(false);
		this.tsxMetricControl = tsxMetricControl;
		// Nothing happens until motor control, calibration, lens and rig data are all present. On
		// this early return metricValueChanged stays false.
		if (getTsxMotorControl() == null || tsxCalibData == null || tsxLensData == null || tsxRigData == null || arg == null) {
			return;
		}

		// Only a metric control passed as the notification argument drives the motors. Any other
		// non-null argument just raises the flag again. Order matters: motors are set before the
		// metadata is written back into the metric control.
		if (arg instanceof TsxMetricControl) {
			updateMotorLensParametersValues();
			updateMotorFloatingNullValues();
			updateMotorLensMetadata();
			updateMotor3dMetadata();
		}
		setMetricValueChanged(true);
	}

	/**
	 * Lens tables turn the raw control values into metric values: focus is stored in feet, zoom in
	 * millimetres, and iris stays in the lens table's unit.
	 */
	private void updateMotorLensMetadata() {
		TsxMetricValue focus, iris, zoom;
		focus = tsxLensData.getFocus().getMetricValue(getTsxMetricControl().getFocusValue());
		iris = tsxLensData.getIris().getMetricValue(getTsxMetricControl().getIrisValue());
		zoom = tsxLensData.getZoom().getMetricValue(getTsxMetricControl().getZoomValue());

		tsxMetricControl.setFocusMetric(focus.convertTo(UnitEnum.FEET));
		tsxMetricControl.setIrisMetric(iris);
		tsxMetricControl.setZoomMetric(zoom.convertTo(UnitEnum.MM));
	}

	/**
	 * Convergence distance as base times rail over delta. Because getConvergenceDelta is itself
	 * base times rail times the scaled control value, this reduces to minConvergence times 65535
	 * over the convergence value. Example: minConvergence 1000 mm and value 32768 give about 2000
	 * mm, which is then stored in feet.
	 */
	private void updateMotor3dMetadata() {
		StereoObjects<TsxMetricValue> soBaseline;
		TsxMetricValue convergenceDistance, convergence, frontrail;
		double conv;

		soBaseline = getInteraxial();

		convergence = getConvergenceDelta(soBaseline);
		// Total interaxial distance: the sum of the left and right shares.
		frontrail = soBaseline.l.add(soBaseline.r);

		tsxMetricControl.setInteraxialMetric(frontrail.convertTo(UnitEnum.INCHES));

		// Frage: Warum werden Radien hier übergeben?
		// Antwort: Es müssen die Gegenkatheden berechnet werden, deshalb werden hier die jeweiligen
		// Durchmesser mit 2 gerechnet, um die Katheden zu bekommen und umzurechnen.
		double base = frontrail.getValue(UnitEnum.MM) / 2.0;
		double delta = convergence.getValue(UnitEnum.MM);
		double rail = tsxRigData.getRailDistance().getValue(UnitEnum.MM);

		// A zero delta, which happens when the convergence value is 0, means parallel eyes, so the
		// distance is infinite.
		if (delta > 0.0) {
			conv = (base * rail) / delta;
		} else {
			conv = Double.POSITIVE_INFINITY;
		}

		convergenceDistance = new TsxMetricValue(conv, UnitEnum.MM);
		tsxMetricControl.setConvergenceMetric(convergenceDistance.convertTo(UnitEnum.FEET));
	}

	/**
	 * With calibration loaded, each eye gets its own lens-matched motor value. Without it, both
	 * eyes receive the same raw control value.
	 */
	private void updateMotorLensParametersValues() {
		if (tsxCalibData.isLoaded()) {
			StereoValues svFocus, svIris, svZoom;

			svFocus = tsxCalibData.getLensMatchValue("Focus", getTsxMetricControl().getFocusValue());
			svIris = tsxCalibData.getLensMatchValue("Iris", getTsxMetricControl().getIrisValue());
			svZoom = tsxCalibData.getLensMatchValue("Zoom", getTsxMetricControl().getZoomValue());

			getTsxMotorControl().setValLeft(MotorEnum.Focus, svFocus.l);
			getTsxMotorControl().setValRight(MotorEnum.Focus, svFocus.r);

			getTsxMotorControl().setValLeft(MotorEnum.Iris, svIris.l);
			getTsxMotorControl().setValRight(MotorEnum.Iris, svIris.r);

			getTsxMotorControl().setValLeft(MotorEnum.Zoom, svZoom.l);
			getTsxMotorControl().setValRight(MotorEnum.Zoom, svZoom.r);
		} else {
			getTsxMotorControl().setValLeft(MotorEnum.Focus, getTsxMetricControl().getFocusValue());
			getTsxMotorControl().setValRight(MotorEnum.Focus, getTsxMetricControl().getFocusValue());

			getTsxMotorControl().setValLeft(MotorEnum.Iris, getTsxMetricControl().getIrisValue());
			getTsxMotorControl().setValRight(MotorEnum.Iris, getTsxMetricControl().getIrisValue());

			getTsxMotorControl().setValLeft(MotorEnum.Zoom, getTsxMetricControl().getZoomValue());
			getTsxMotorControl().setValRight(MotorEnum.Zoom, getTsxMetricControl().getZoomValue());
		}
	}

	private void updateMotorFloatingNullValues() {
		if (tsxCalibData.isLoaded()) {
			updateCalibratedMotorFloatingNullValues();
		} else {
			updateRawMotorFloatingNullValues();
		}
	}

	private void updateCalibratedMotorFloatingNullValues() {
		Set<String> floatingNull = tsxCalibData.getFloatingNull().get().keySet();

		updateCalibrated3dMotors(floatingNull);
		updateCalibratedHeightPitchMotors(floatingNull);
	}

	/**
	 * Front 3D motors target their eye's share of the interaxial distance. Back 3D motors target
	 * that share plus the convergence delta, which sets the back rail apart from the front. Each
	 * result is the motor's increment for the metric target plus the calibrated floating-null
	 * offset for the current zoom and focus.
	 */
	private void updateCalibrated3dMotors(Set<String> floatingNull) {
		TsxMotorValue motor3dFrontrailLeft, motor3dFrontrailRight;
		TsxMotorValue motor3dBackrailLeft, motor3dBackrailRight;

		motor3dFrontrailLeft = getTsxMotorControl().getMotorLeft(MotorEnum.Front3D);
		motor3dFrontrailRight = getTsxMotorControl().getMotorRight(MotorEnum.Front3D);
		motor3dBackrailLeft = getTsxMotorControl().getMotorLeft(MotorEnum.Back3D);
		motor3dBackrailRight = getTsxMotorControl().getMotorRight(MotorEnum.Back3D);

		int zoom = tsxMetricControl.getZoomValue();
		int focus = tsxMetricControl.getFocusValue();
		StereoObjects<TsxMetricValue> interaxial = getInteraxial();
		TsxMetricValue convergenceDelta = getConvergenceDelta(interaxial);

		// Placeholders that are written only for motors with a calibration entry, so motors
		// without one are left untouched.
		int frl = DEFAULT_MINIMUM;
		int frr = DEFAULT_MINIMUM;
		int brl = DEFAULT_MINIMUM;
		int brr = DEFAULT_MINIMUM;

		// All four values are computed before any motor is written. An out-of-range result or a
		// data error returns early, so none of the four motors move and they stay consistent.
		try {
			if (tsxCalibData.isExisting(MotorEnum.Front3D + TsxMotorControl.LEFT_EYE)) {
				frl = motor3dFrontrailLeft.getIncrementVal(interaxial.l);
				frl += tsxCalibData.getFloatingNullValue(MotorEnum.Front3D + TsxMotorControl.LEFT_EYE, zoom, focus);
				if (frl < motor3dFrontrailLeft.getMinValue() || frl > motor3dFrontrailLeft.getMaxValue()) {
					return;
				}
			}
			if (tsxCalibData.isExisting(MotorEnum.Front3D + TsxMotorControl.RIGHT_EYE)) {
				frr = motor3dFrontrailRight.getIncrementVal(interaxial.r);
				frr += tsxCalibData.getFloatingNullValue(MotorEnum.Front3D + TsxMotorControl.RIGHT_EYE, zoom, focus);
				if (frr < motor3dFrontrailRight.getMinValue() || frr > motor3dFrontrailRight.getMaxValue()) {
					return;
				}
			}
			if (tsxCalibData.isExisting(MotorEnum.Back3D + TsxMotorControl.LEFT_EYE)) {
				brl = motor3dBackrailLeft.getIncrementVal(interaxial.l.add(convergenceDelta));
				brl += tsxCalibData.getFloatingNullValue(MotorEnum.Back3D + TsxMotorControl.LEFT_EYE, zoom, focus);
				if (brl < motor3dBackrailLeft.getMinValue() || brl > motor3dBackrailLeft.getMaxValue()) {
					return;
				}
			}
			if (tsxCalibData.isExisting(MotorEnum.Back3D + TsxMotorControl.RIGHT_EYE)) {
				brr = motor3dBackrailRight.getIncrementVal(interaxial.r.add(convergenceDelta));
				brr += tsxCalibData.getFloatingNullValue(MotorEnum.Back3D + TsxMotorControl.RIGHT_EYE, zoom, focus);
				if (brr < motor3dBackrailRight.getMinValue() || brr > motor3dBackrailRight.getMaxValue()) {
					return;
				}
			}
		} catch (WrongDataException wde) {
			System.err.println(wde.getMessage());
			return;
		}

		// The write phase re-checks the same calibration entries, so it writes exactly the motors
		// that were computed above.
		if (tsxCalibData.isExisting(MotorEnum.Front3D + TsxMotorControl.LEFT_EYE)) {
			tsxMotorControl.setValLeft(MotorEnum.Front3D, frl);
		}
		if (tsxCalibData.isExisting(MotorEnum.Front3D + TsxMotorControl.RIGHT_EYE)) {
			tsxMotorControl.setValRight(MotorEnum.Front3D, frr);
		}
		if (tsxCalibData.isExisting(MotorEnum.Back3D + TsxMotorControl.LEFT_EYE)) {
			tsxMotorControl.setValLeft(MotorEnum.Back3D, brl);
		}
		if (tsxCalibData.isExisting(MotorEnum.Back3D + TsxMotorControl.RIGHT_EYE)) {
			tsxMotorControl.setValRight(MotorEnum.Back3D, brr);
		}
	}

	private void updateCalibratedHeightPitchMotors(Set<String> floatingNull) {
		TsxMotorValue motorHeightPitchFrontrailLeft, motorHeightPitchFrontrailRight, motorHeightPitchBackrailLeft,
				motorHeightPitchBackrailRight;

		motorHeightPitchFrontrailLeft = getTsxMotorControl().getMotorLeft(MotorEnum.FrontHP);
		motorHeightPitchFrontrailRight = getTsxMotorControl().getMotorRight(MotorEnum.FrontHP);
		motorHeightPitchBackrailLeft = getTsxMotorControl().getMotorLeft(MotorEnum.BackHP);
		motorHeightPitchBackrailRight = getTsxMotorControl().getMotorRight(MotorEnum.BackHP);

		int zoom = tsxMetricControl.getZoomValue();
		int focus = tsxMetricControl.getFocusValue();

		int frl = DEFAULT_MINIMUM;
		int frr = DEFAULT_MINIMUM;
		int brl = DEFAULT_MINIMUM;
		int brr = DEFAULT_MINIMUM;

		// Height/pitch motors take only the calibrated floating-null offset for the current zoom
		// and focus, with no metric component. The same all-or-nothing rule applies.
		try {
			if (tsxCalibData.isExisting(MotorEnum.FrontHP + TsxMotorControl.LEFT_EYE)) {
				frl = tsxCalibData.getFloatingNullValue(MotorEnum.FrontHP + TsxMotorControl.LEFT_EYE, zoom, focus);
				if (frl < motorHeightPitchFrontrailLeft.getMinValue()
						|| frl > motorHeightPitchFrontrailLeft.getMaxValue()) {
					return;
				}
			}
			if (tsxCalibData.isExisting(MotorEnum.FrontHP + TsxMotorControl.RIGHT_EYE)) {
				frr = tsxCalibData.getFloatingNullValue(MotorEnum.FrontHP + TsxMotorControl.RIGHT_EYE, zoom, focus);
				if (frr < motorHeightPitchFrontrailRight.getMinValue()
						|| frr > motorHeightPitchFrontrailRight.getMaxValue()) {
					return;
				}
			}
			if (tsxCalibData.isExisting(MotorEnum.BackHP + TsxMotorControl.LEFT_EYE)) {
				brl = tsxCalibData.getFloatingNullValue(MotorEnum.BackHP + TsxMotorControl.LEFT_EYE, zoom, focus);
				if (brl < motorHeightPitchBackrailLeft.getMinValue()
						|| brl > motorHeightPitchBackrailLeft.getMaxValue()) {
					return;
				}
			}
			if (tsxCalibData.isExisting(MotorEnum.BackHP + TsxMotorControl.RIGHT_EYE)) {
				brr = tsxCalibData.getFloatingNullValue(MotorEnum.BackHP + TsxMotorControl.RIGHT_EYE, zoom, focus);
				if (brr < motorHeightPitchBackrailRight.getMinValue()
						|| brr > motorHeightPitchBackrailRight.getMaxValue()) {
					return;
				}
			}
		} catch (WrongDataException wde) {
			System.err.println(wde.getMessage());
			return;
		}

		if (tsxCalibData.isExisting(MotorEnum.FrontHP + TsxMotorControl.LEFT_EYE)) {
			tsxMotorControl.setValLeft(MotorEnum.FrontHP, frl);
		}
		if (tsxCalibData.isExisting(MotorEnum.FrontHP + TsxMotorControl.RIGHT_EYE)) {
			tsxMotorControl.setValRight(MotorEnum.FrontHP, frr);
		}
		if (tsxCalibData.isExisting(MotorEnum.BackHP + TsxMotorControl.LEFT_EYE)) {
			tsxMotorControl.setValLeft(MotorEnum.BackHP, brl);
		}
		if (tsxCalibData.isExisting(MotorEnum.BackHP + TsxMotorControl.RIGHT_EYE)) {
			tsxMotorControl.setValRight(MotorEnum.BackHP, brr);
		}
	}

	/**
	 * Without calibration, the control's interaxial and convergence values go straight to the
	 * motor control's baseline and vergence.
	 */
	private void updateRawMotorFloatingNullValues() {
		getTsxMotorControl().setBaseline(getTsxMetricControl().getInteraxialValue());
		getTsxMotorControl().setVergence(getTsxMetricControl().getConvergenceValue());
	}

	/**
	 * Splits the requested interaxial distance between the eyes in proportion to each front
	 * motor's metric travel. Example: left range 0 to 40 mm and right range 0 to 60 mm give min 0
	 * and max 100. A control value of 32768 scales to about 50 mm, which splits into 20 mm left
	 * and 30 mm right.
	 */
	private StereoObjects<TsxMetricValue> getInteraxial() {
		MotorIdentifier lmi, rmi;
		TsxMotorValue lm, rm;
		double min, max, scl, tvl, tvr, val, l, r;

		lmi = new MotorIdentifier(MotorEnum.Front3D, MotorTypeEnum.LEFT);
		rmi = new MotorIdentifier(MotorEnum.Front3D, MotorTypeEnum.RIGHT);

		lm = getTsxRigData().get(lmi.getName());
		rm = getTsxRigData().get(rmi.getName());

		// A rig without this motor is treated as having zero metric travel for it, so the other
		// eye takes the whole distance.
		if (lm == null) {
			lm = new TsxMotorValue(lmi, DEFAULT_MINIMUM, DEFAULT_MINIMUM, DEFAULT_MINIMUM, DEFAULT_MINIMUM, 0.0, 0.0,
					null);
		}
		if (rm == null) {
			rm = new TsxMotorValue(rmi, DEFAULT_MINIMUM, DEFAULT_MINIMUM, DEFAULT_MINIMUM, DEFAULT_MINIMUM, 0.0, 0.0,
					null);
		}

		min = lm.getMinMetricValue() + rm.getMinMetricValue();
		max = lm.getMaxMetricValue() + rm.getMaxMetricValue();

		// Maps the control range 0 to 65535 linearly onto the combined metric range from min to
		// max.
		scl = (getTsxMetricControl().getInteraxialValue()) / (double) DEFAULT_MAXIMUM;

		tvl = lm.getMaxMetricValue() - lm.getMinMetricValue();
		tvr = rm.getMaxMetricValue() - rm.getMinMetricValue();

		val = scl * (max - min) + min;

		l = (tvl / (tvl + tvr)) * val;
		r = (tvr / (tvl + tvr)) * val;

		return new StereoObjects<TsxMetricValue>(new TsxMetricValue(l, UnitEnum.MM), new TsxMetricValue(r, UnitEnum.MM));
	}

	/**
	 * Returns the extra back-rail offset as half the interaxial, times the rail distance, times
	 * the convergence value over minConvergence times 65535. Example: half interaxial 50 mm, rail
	 * 200 mm, minConvergence 1000 mm and a value of 65535 give 10 mm.
	 */
	private TsxMetricValue getConvergenceDelta(StereoObjects<TsxMetricValue> so) {
		double convScaler = 1.0 / ((tsxRigData.getMinConvergence().getValue(UnitEnum.MM)) * DEFAULT_MAXIMUM);
		double base = (so.l.getValue(UnitEnum.MM) + so.r.getValue(UnitEnum.MM)) / 2.0;
		double invconv = (getTsxMetricControl().getConvergenceValue()) * convScaler;
		double rail = getTsxRigData().getRailDistance().getValue(UnitEnum.MM);
		double result;

		if (getTsxMetricControl().getConvergenceValue() != CONVERGE_INFINITY) {
			result = base * rail * invconv;
		} else {
			result = 0.0;
		}

		return new TsxMetricValue(result, UnitEnum.MM);
	}

	public TsxLensDataCollection getTsxLensDataCollection() {
		return tsxLensDataCollection;
	}

	public void setTsxLensDataCollection(TsxLensDataCollection tsxLensDataCollection) {
		this.tsxLensDataCollection = tsxLensDataCollection;
	}

	public TsxRigDataCollection getTsxRigDataCollection() {
		return tsxRigDataCollection;
	}

	public void setTsxRigDataCollection(TsxRigDataCollection tsxRigDataCollection) {
		this.tsxRigDataCollection = tsxRigDataCollection;
	}

	public TsxCalibData getTsxCalibData() {
		return tsxCalibData;
	}

	/**
	 * Setting data equal to the current data does nothing. Any other value, null included, raises
	 * both data flags and notifies this object's observers.
	 */
	public void setTsxCalibData(TsxCalibData tsxCalibData) {
		if (this.tsxCalibData != null && this.tsxCalibData.equals(tsxCalibData)) {
			return;
		}
		this.tsxCalibData = tsxCalibData;
		setMotorDataChanged(true);
		setMetricDataChanged(true);
		setChanged();
		notifyObservers();
	}

	public TsxLensData getTsxLensData() {
		return tsxLensData;
	}

	public void setTsxLensData(TsxLensData tsxLensData) {
		if (this.tsxLensData != null && this.tsxLensData.equals(tsxLensData)) {
			return;
		}
		this.tsxLensData = tsxLensData;
		setMotorDataChanged(true);
		setMetricDataChanged(true);
		setChanged();
		notifyObservers();
	}

	public TsxRigData getTsxRigData() {
		return tsxRigData;
	}

	/**
	 * Clearing to null is silent: no flags and no notification. A rig with the same name as the
	 * current one counts as unchanged. A new rig is applied to the motor control, if one is
	 * attached, before observers are told.
	 */
	public void setTsxRigData(TsxRigData tsxRigData) {
		if (this.tsxRigData != null && this.tsxRigData.equals(tsxRigData)) {
			return;
		}

		if (tsxRigData == null) {
			this.tsxRigData = tsxRigData;
			return;
		} else if (this.tsxRigData != null && this.tsxRigData.getName().equals(tsxRigData.getName())) {
			return;
		}

		this.tsxRigData = tsxRigData;

		if (this.tsxRigData != null && getTsxMotorControl() != null) {
			getTsxMotorControl().applyRigData(this.tsxRigData);
		}

		setMotorDataChanged(true);
		setMetricDataChanged(true);
		setChanged();
		notifyObservers();
	}

	public TsxMotorControl getTsxMotorControl() {
		return tsxMotorControl;
	}

	/**
	 * Registers this object for motor notifications. Observable ignores duplicate registration,
	 * and passing null throws a NullPointerException.
	 */
	public void setTsxMotorControl(TsxMotorControl tsxMotorControl) {
		this.tsxMotorControl = tsxMotorControl;
		this.tsxMotorControl.addObserver(this);
	}

	public TsxMetricControl getTsxMetricControl() {
		return tsxMetricControl;
	}

	/**
	 * Registers this object for metric notifications, which are what drive all motor updates.
	 */
	public void setTsxMetricControl(TsxMetricControl tsxMetricControl) {
		this.tsxMetricControl = tsxMetricControl;
		this.tsxMetricControl.addObserver(this);
	}

	public boolean hasMotorDataChanged() {
		return motorDataChanged;
	}

	public void setMotorDataChanged(boolean changed) {
		this.motorDataChanged = changed;
	}

	public boolean hasMetricDataChanged() {
		return metricDataChanged;
	}

	public void setMetricDataChanged(boolean changed) {
		this.metricDataChanged = changed;
	}

	public boolean hasMotorValueChanged() {
		return motorValueChanged;
	}

	public void setMotorValueChanged(boolean motorValueChanged) {
		this.motorValueChanged = motorValueChanged;
	}

	public boolean hasMetricValueChanged() {
		return metricValueChanged;
	}

	public void setMetricValueChanged(boolean metricValueChanged) {
		this.metricValueChanged = metricValueChanged;
	}

	/**
	 * Selects rig data, then lens data, by the names the config gives. The setters' checks mean an
	 * unchanged selection raises no flags and sends no notification.
	 */
	public void applyConfiguration(TsxConfigControl cfg) {
		String name;

		name = cfg.getRigString();

		if (this.tsxRigDataCollection != null) {
			this.setTsxRigData(this.tsxRigDataCollection.getRigData(name));
		}

		name = cfg.getLensString();

		if (this.tsxLensDataCollection != null) {
			this.setTsxLensData(this.tsxLensDataCollection.getLensData(name));
		}
	}

	/**
	 * Makes Observable's protected setChanged callable from outside, so other classes can mark
	 * this object as changed before notifyObservers.
	 */
	@Override
	public void setChanged() {
		super.setChanged();
	}

	/**
	 * Reentrancy guard. The synchronized lock is reentrant, so this flag is what drops nested
	 * notifications on the same thread, for example a control notifying again while this update
	 * sets its values.
	 */
	private boolean updateRunning = false;

	@Override
	synchronized public void update(Observable o, Object arg) {
		if (updateRunning) {
			return;
		}
		updateRunning = true;

		// Cleared in finally, so an update that throws does not drop every later notification.
		try {
			// Motor notifications are deliberately ignored, and a notification from any other kind
			// of Observable throws UnsupportedOperationException.
			if (o instanceof TsxMotorControl) {
				// motor changes are not propagated to the metrics
			} else if (o instanceof TsxMetricControl) {
				// update Motors
				updateTsxMotorControlValues((TsxMetricControl) o, arg);
			} else if (o instanceof TsxConfigControl) {
				applyConfiguration((TsxConfigControl) o);
			} else {
				// this shouldn't happen
				throw new UnsupportedOperationException("Class TsxMotorControl or TsxMetricControl needed!");
			}
		} finally {
			updateRunning = false;
		}
	}
}
