/*
 * Keeps the five metric control values and the metric values that go with them, each in a map
 * keyed by MetricEnum. Only control value changes notify observers; the metric setters only store.
 */
package tsx.control;

import java.util.EnumMap;
import java.util.Map;
import java.util.Observable;

import tsx.calibration.TsxData.MetricEnum;
import tsx.calibration.TsxMetricValue;

/**
 * The metric controls of the rig: focus, iris, zoom, interaxial and convergence as control values
 * (0..0xFFFF) and the metric values shown for them. Changing a control value notifies the
 * observers with this control as argument.
 */
public class TsxMetricControl extends Observable {
	/**
	 * The constructor fills this with 0 for every MetricEnum, so the int getters never unbox a
	 * missing entry.
	 */
	private final Map<MetricEnum, Integer> values = new EnumMap<>(MetricEnum.class);
	/**
	 * Starts empty, so getMetric gives null for a metric until its setter has run.
	 */
	private final Map<MetricEnum, TsxMetricValue> metrics = new EnumMap<>(MetricEnum.class);

	public TsxMetricControl() {
		for (MetricEnum m : MetricEnum.values()) {
			values.put(m, 0);
		}
	}

	private void setValue(MetricEnum m, int value) {
		// put returns the former value, so observers hear only of a real change; setting Focus to
		// its current value sends nothing.
		if (values.put(m, value) != value) {
			setChanged();
			notifyObservers(this);
		}
	}

	public int getFocusValue() {
		return values.get(MetricEnum.Focus);
	}

	public void setFocusValue(int value) {
		setValue(MetricEnum.Focus, value);
	}

	public int getIrisValue() {
		return values.get(MetricEnum.Iris);
	}

	public void setIrisValue(int value) {
		setValue(MetricEnum.Iris, value);
	}

	public int getZoomValue() {
		return values.get(MetricEnum.Zoom);
	}

	public void setZoomValue(int value) {
		setValue(MetricEnum.Zoom, value);
	}

	public int getInteraxialValue() {
		return values.get(MetricEnum.Interaxial);
	}

	public void setInteraxialValue(int value) {
		setValue(MetricEnum.Interaxial, value);
	}

	public int getConvergenceValue() {
		return values.get(MetricEnum.Convergence);
	}

	public void setConvergenceValue(int value) {
		setValue(MetricEnum.Convergence, value);
	}

	/**
	 * Any of the five metrics can be read here, while each one has its own setter.
	 */
	public TsxMetricValue getMetric(MetricEnum m) {
		return metrics.get(m);
	}

	public void setFocusMetric(TsxMetricValue metric) {
		metrics.put(MetricEnum.Focus, metric);
	}

	public void setIrisMetric(TsxMetricValue metric) {
		metrics.put(MetricEnum.Iris, metric);
	}

	public void setZoomMetric(TsxMetricValue metric) {
		metrics.put(MetricEnum.Zoom, metric);
	}

	public void setInteraxialMetric(TsxMetricValue metric) {
		metrics.put(MetricEnum.Interaxial, metric);
	}

	public void setConvergenceMetric(TsxMetricValue metric) {
		metrics.put(MetricEnum.Convergence, metric);
	}
}
