package tsx.calibration;

import com.j3d.generics.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * TsxMetricLookupTables
 *
 */
public class TsxMetricLookupTable {

    TsxData.UnitEnum unit;

    double inf;

    double closed;

    List<Integer> increments;

    List<Double> metrics;



    /**
     * Construct default metric lookup table
     *
     */
    public TsxMetricLookupTable() {

        // Both thresholds are positive infinity, as in the constructors without thresholds, so a
        // default table prints its mapped values as numbers until the thresholds are set.
        this(TsxData.UnitEnum.MM, Double.POSITIVE_INFINITY,
                Double.POSITIVE_INFINITY,
                new Vector<Integer>(), new Vector<Double>());

    }



    /**
     * Construct metric lookup table - copy constructor
     *
     * @param controller
     *            metric lookup table to copy.
     */
    public TsxMetricLookupTable(TsxMetricLookupTable controller) {

        // The lists are copied into new Vectors, so adding or removing entries in the copy leaves
        // the source table's lists unchanged.
        this(controller.getUnit(), controller.getInf(), controller.getClosed(),
                new Vector<Integer>(controller.getIncrements()),
                new Vector<Double>(controller.getMetrics()));
    }



    /**
     * Construct metric lookup table
     *
     * @param unit
     *            units
     * @param increments
     *            list of control increments
     * @param metrics
     *            list of metric values
     */
    public TsxMetricLookupTable(TsxData.UnitEnum unit,
            List<Integer> increments,
            List<Double> metrics) {

        // Both thresholds are positive infinity, so only an infinite metric trips them, and it
        // reads as "closed" because closed is tested first.
        this(unit,
                Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                increments, metrics);
    }



    /**
     * Construct metric lookup table
     *
     * @param unit
     *            units
     * @param increments
     *            list of control increments
     * @param metrics
     *            list of metric values
     */
    public TsxMetricLookupTable(String unit,
            List<Integer> increments,
            List<Double> metrics) {

        this(unit,
                Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                increments, metrics);
    }



    /**
     * Construct metric lookup table
     *
     * @param unit
     *            units
     * @param inf
     *            the infinity threshold of this field (the value at or above
     *            which the field is set to infinity)
     * @param closed
     *            the closed threshold of this field (the value at or above
     *            which the field is set to closed)
     * @param increments
     *            list of control increments
     * @param metrics
     *            list of metric values
     */
    public TsxMetricLookupTable(TsxData.UnitEnum unit,
            double inf, double closed,
            List<Integer> increments,
            List<Double> metrics) {

        // The lists are kept by reference, not copied; later changes the caller makes to them
        // change this table.
        this.unit = unit;
        this.inf = inf;
        this.closed = closed;
        this.increments = increments;
        this.metrics = metrics;
    }



    /**
     * Construct metric lookup table
     *
     * @param unit
     *            units
     * @param inf
     *            the infinity threshold of this field (the value at or above
     *            which the field is set to infinity)
     * @param closed
     *            the closed threshold of this field (the value at or above
     *            which the field is set to closed)
     * @param increments
     *            list of control increments
     * @param metrics
     *            list of metric values
     */
    public TsxMetricLookupTable(String unit,
            double inf, double closed,
            List<Integer> increments,
            List<Double> metrics) {

        // The unit text is parsed once here; afterwards the table only holds the enum.
        this.unit = TsxData.string2Unit(unit);
        this.inf = inf;
        this.closed = closed;
        this.increments = increments;
        this.metrics = metrics;
    }



    public TsxData.UnitEnum getUnit() {
        return unit;
    }



    public String getUnitString() {
        return TsxData.unit2String(getUnit());
    }



    public void setUnit(TsxData.UnitEnum unit) {
        this.unit = unit;
    }



    public void setUnit(String unit) {
        setUnit(TsxData.string2Unit(unit));
    }



    public double getInf() {
        return inf;
    }



    public void setInf(double inf) {
        this.inf = inf;
    }



    /**
     * Is the metric value infinity?
     *
     * @param metric
     *            value to check
     * @return is the metric value infinity?
     */
    public boolean isInf(double metric) {
        // The threshold is inclusive: a metric equal to inf counts as infinity.
        return getInf() <= metric;
    }



    public double getClosed() {
        return closed;
    }



    public void setClosed(double closed) {
        this.closed = closed;
    }



    /**
     * Is the metric value closed?
     *
     * @param metric
     *            value to check
     * @return is the metric value closed?
     */
    public boolean isClosed(double metric) {
        return getClosed() <= metric;
    }



    /**
     * Gets the control increment for a specified metric value
     *
     * @param metric
     *            value in metric terms for which the increment is needed.
     * @return control increment.
     */
    public int getIncrement(double metric) {
        // Here metrics is the search axis, so it must be in ascending order. The interpolated
        // increment is rounded to the nearest int.
        return (int) Math.round(interpolate(metric,
                getMetrics(),
                getIncrements()));
    }



    /**
     * Gets a string representation of a control increment of a specified metric
     * value
     *
     * @param metric
     *            value in metric terms for which the increment is needed.
     * @return control increment.
     */
    public String getIncrementString(double metric) {
        return Integer.toString(getIncrement(metric));
    }



    public List<Integer> getIncrements() {
        return increments;
    }



    public void setIncrements(List<Integer> increments) {
        this.increments = increments;
    }



    /**
     * Get control increments string
     * 
     * @return control increments in a string
     */
    public String getIncrementsString() {
        return Utils.makeString(getIncrements());
    }



    /**
     * Gets metric value for a specified control increment
     *
     * @param increment
     *            control increment for which the metric value is needed.
     * @return metric value.
     */
    public double getMetric(int increment) {
        // This is the reverse lookup of getIncrement, with increments as the search axis, so
        // increments must be ascending.
        return interpolate(increment,
                getIncrements(),
                getMetrics());
    }



    /**
     * Gets metric value for a specified control increment
     *
     * @param increment
     *            control increment for which the metric value is needed.
     * @return metric value.
     */
    public TsxMetricValue getMetricValue(int increment) {
        return new TsxMetricValue(getMetric(increment), getUnit());
    }



    /**
     * Gets a string representation of the metric value for a specified control
     * increment
     *
     * @param increment
     *            control increment for which the value is wanted.
     * @return string representation of the metric value.
     */
    public String getMetricString(int increment) {
        String result;

        double d = getMetric(increment);

        // Closed is tested before inf, so a value at or above both thresholds is shown as
        // "closed".
        if (isClosed(d)) {
            result = "closed";
        } else if (isInf(d)) {
            result = "inf";
        } else {
            result = TsxData.makeMetricValue(d, getUnit());
        }

        return result;
    }



    public String getMetricString(int increment, int intPlaces, int decPlaces) {
        String result;

        double d = getMetric(increment);

        if (isClosed(d)) {
            result = "closed";
        } else if (isInf(d)) {
            result = "inf";
        } else {
            result = TsxData.makeMetricValue(d, getUnit(), intPlaces, decPlaces);
        }

        return result;
    }



    public List<Double> getMetrics() {
        return metrics;
    }



    public void setMetrics(List<Double> metrics) {
        this.metrics = metrics;
    }



    /**
     * Get metric values string
     * 
     * @return metric values in a string
     */
    public String getMetricsString() {
        // Each entry is followed by a space and the last one is trimmed off; an empty list yields
        // an empty string.
        String result = new String("");
        Iterator<Double> iter = getMetrics().iterator();

        while (iter.hasNext()) {
            Double value = iter.next();

            if (isClosed(value)) {
                result = result + "closed";
            } else if (isInf(value)) {
                result = result + "inf";
            } else {
                result = result + Double.toString(value);
            }
            result = result + " ";
        }

        return result.trim();
    }



    /**
     * Interpolates between the ref and get vector to get a value
     *
     * @param value
     * @param refList
     * @param getList
     * @return the interpolation result.
     */
    private double interpolate(
            double value,
            List<?> refList,
            List<?> getList) {

        // The ref list must be non-empty and sorted ascending, because its first and last entries
        // are taken as the range ends. The get list must pair with it index for index. Outside the
        // range the result clamps to the matching end: with ref [0, 10] and get [100, 200], -3
        // gives 100 and 12 gives 200. A NaN value, or one that falls in no segment, returns 0.0.
        double result = 0.0;
        double min = 0.0;
        double max = 0.0;

        min = Utils.doubleValue(refList.get(0));
        max = Utils.doubleValue(refList.get(refList.size() - 1));

        if (value <= min) {
            result = Utils.doubleValue(getList.get(0));
        } else if (value >= max) {
            result = Utils.doubleValue(getList.get(getList.size() - 1));
        } else {
            // Both lists are copied to arrays once so the segment scan indexes them directly.
            Object[] refArray = refList.toArray();
            Object[] getArray = getList.toArray();

            for (int i = 0; i < refArray.length - 1; i++) {
                double fValRef = Utils.doubleValue(refArray[i + 0]);
                double cValRef = Utils.doubleValue(refArray[i + 1]);
                double fValGet = Utils.doubleValue(getArray[i + 0]);
                double cValGet = Utils.doubleValue(getArray[i + 1]);
                // Both ends of the segment are inclusive, so a value equal to an inner ref point
                // is handled by the earlier segment.
                if ((value >= fValRef) && (value <= cValRef)) {
                    result = Utils.interpolateLinear(value, fValRef, cValRef,
                            fValGet, cValGet);
                    break;
                }
            }
        }

        return result;
    }
}
