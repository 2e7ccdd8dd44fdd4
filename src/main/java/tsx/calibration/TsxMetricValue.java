package tsx.calibration;

import tsx.utility.FractionalIris;

/**
 *
 * TsxMetricValue: This class is a data container for a metric value.
 *
 * Metric values include units and bounds.
 *
 */
public class TsxMetricValue {

    double value;

    TsxData.UnitEnum unit;

    MetricBound upperBound;

    MetricBound lowerBound;


    
    /**
     * No bounds are set here, so both bounds start as null and toString shows only the number.
     */
    public TsxMetricValue() {

        this.value = 0.0;
        this.unit = TsxData.UnitEnum.MM;
    }



    /**
     * Bounds are handed over as copies, so changing a bound in place on one object does not affect
     * the other. Note the argument order is upper, then lower.
     */
    public TsxMetricValue(TsxMetricValue metricValue) {

        setValue(metricValue.getValue());
        setUnit(metricValue.getUnit());
        setBounds(metricValue.getUpperBound(),
                metricValue.getLowerBound());
    }



    public TsxMetricValue(String value) {

        this.value = TsxData.parseValue(value);
        this.unit = TsxData.parseUnit(value);
    }



    public TsxMetricValue(double value, TsxData.UnitEnum unit) {

        setValue(value);
        setUnit(unit);
    }



    public TsxMetricValue(double value, String unit) {

        setValue(value);
        setUnit(unit);
    }



    public TsxMetricValue add(TsxMetricValue tsxMetricValue) {

        // The other value is converted into this object's unit, so the sum keeps this unit. Bounds
        // are not carried into the result.
        double result = getValue() + tsxMetricValue.getValue(getUnit());

        return new TsxMetricValue(result, getUnit());
    }



    public void setBounds(double lower, double upper, String lowerTxt, String upperTxt) {

        this.upperBound = new MetricBound(upper, upperTxt);
        this.lowerBound = new MetricBound(lower, lowerTxt);

    }    



    public void setBounds(MetricBound upper, MetricBound lower) {
        
        // A null bound stays null rather than being passed to the MetricBound copy constructor.
        if (lower == null) this.lowerBound = lower;
        else this.lowerBound = new MetricBound(lower);

        if (upper == null) this.upperBound = upper;
        else this.upperBound = new MetricBound(upper);

    }
    public MetricBound getLowerBound()  { return this.lowerBound; }
    public MetricBound getUpperBound() { return this.upperBound; }
        

    public void setLowerBound(double lower, String lowerTxt)  {
        
        // An existing bound object is changed in place instead of being replaced.
        if (this.lowerBound == null) this.lowerBound = new MetricBound(lower, lowerTxt);
        else {

            this.lowerBound.setBound(lower);
            this.lowerBound.setBoundTxt(lowerTxt);
        }
    }

    public void setLowerBound(MetricBound lower) {

        // The bound is copied, so later changes to the caller's object do not reach this value.
        this.lowerBound = new MetricBound(lower);
    }
    

    public void setUpperBound(double upper, String upperTxt) {
        
        if (this.upperBound == null) this.upperBound = new MetricBound(upper, upperTxt);
        else {

            this.upperBound.setBound(upper);
            this.upperBound.setBoundTxt(upperTxt);
        }
    }

    public void setUpperBound(MetricBound upper) {

        this.upperBound = new MetricBound(upper);
    }
    
    

    public boolean hasLowerBound() { return (this.lowerBound != null); }
    public boolean hasUpperBound() { return (this.upperBound != null); }


    public void clearUpperBound() { this.upperBound = null; }

    public void clearLowerBound() { this.lowerBound = null; }

    public void clearBounds() {
        
        this.lowerBound = null;
        this.upperBound = null;
    }
    
        
    

    
    

    public double getValue() {
        return this.value;
    }

    public double getValue(TsxData.UnitEnum unit) {
        return convert(getValue(),
                getUnit(),
                unit);
    }

    public TsxMetricValue convertTo(TsxData.UnitEnum unit) {
        return new TsxMetricValue(getValue(unit), unit);
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setValue(String value) {

        setValue(TsxData.parseValue(value));
        setUnit(TsxData.parseUnit(value));
    }

    public void setValue(TsxMetricValue value) {

        // Only the value and unit are taken; this object's bounds stay as they were.
        this.value = value.value;
        this.unit = value.unit;
    }
    
    
    public TsxData.UnitEnum getUnit() {
        return this.unit;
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



    /**
     * Convert a value measured in inUnit to the units of outUnit
     *
     * @param value value in inUnit.
     * @param inUnit measurement units for value.
     * @param outUnit desired measurement units
     * @return equivalent measurement in desired measurement units.
     */
    public static double convert(double value, TsxData.UnitEnum inUnit, TsxData.UnitEnum outUnit) {

        // Don't convert if there's nothing to do
        // I.e. they are the same units or it does no good
        if ((inUnit == outUnit) || Double.isInfinite(value) || Double.isNaN(value)) {
            // Infinite and NaN values pass through unchanged. Otherwise the value goes through mm:
            // 2 INCHES gives 50.8 mm, which gives about 0.1667 FEET.
            return value;
        }

        // otherwise, go to mm first
        
        double mm = convertUnit2Mm(value, inUnit);
        
        // using mm, go to the destination unit
        
        return convertMm2Unit(mm, outUnit);
        
    }

    



    

    private String checkForBounds() {

        String txt = null;

        // First check for negative numbers.  This means there is
        // nothing so it displays as '--'

        if (getValue() < 0) return "--";
        
        
        // check if we're beyond the upper bound as far as the string
        // is concerned

        if (this.upperBound != null && this.upperBound.getBound() < getValue()) {

            // The test is strict, so a value exactly on the upper bound still prints as a number.
            // Bounds are compared with the raw value, whatever the unit.
            txt = this.upperBound.getBoundTxt();
        }


        // Check if we're below the lower bound and thus supposed to
        // display something.  If we have it, we override anything
        // that exceeded the upper bound

        if (this.lowerBound != null && this.lowerBound.getBound() > getValue()) {

            txt = this.lowerBound.getBoundTxt();
        }

        return txt;

    }

    
    /**
     * A string representation of the metric
     *
     * @return a string representation of the metric
     */
    @Override
    public String toString() {

        String txt = checkForBounds();
            
        if (txt == null) txt = TsxData.makeMetricValue(getValue(), getUnit());
        
        return txt;
    }



    public String toString(int intPlaces, int decPlaces) {

        String txt = checkForBounds();
            
        if (txt == null) txt = TsxData.makeMetricValue(getValue(), getUnit(), intPlaces, decPlaces);
        
        return txt;
    }



    public String toIrisString() {

        // Only the raw value is used; the unit and bounds are ignored.
        return FractionalIris.printFractionalIris(getValue());
        
    }    




    @Override
    public boolean equals(Object obj) {

        if (obj instanceof TsxMetricValue) {

            TsxMetricValue m = (TsxMetricValue) obj;

            // Bounds are not compared, and the same length in different units is not equal: 1 CM
            // does not equal 10 MM.
            return ((m.value == this.value) &&
                    (m.unit == this.unit));
            
        }
        return super.equals(obj);
    }



    @Override
    public int hashCode() {
        int hash = 3;
        // The hash uses the same fields as equals, so bounds do not affect it.
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.value) ^ (Double.doubleToLongBits(this.value) >>> 32));
        hash = 83 * hash + (this.unit != null ? this.unit.hashCode() : 0);
        return hash;
    }


    /**
     * Conversion - mm to units
     *
     * @param value
     * @param unit
     * @return value in the given unit
     */
    private static double convertMm2Unit(double value, TsxData.UnitEnum unit) {

        double result = 0.0;
        
        // A null unit throws NullPointerException at this switch. Any enum constant not listed
        // leaves the result at 0.0.
        switch (unit) {
            
            case MM         : result = value /       1.0;    break;
            case CM         : result = value /      10.0;    break;
            case Dm         : result = value /     100.0;    break;
            case M          : result = value /    1000.0;    break;
            case INCHES     : result = value * 0.03937007874015748; break;
            case FEET       : result = value * 0.0032808398950131233;  break;
        }

        return result;

    }



    /**
     * Conversion - units to mm
     *
     * @param value
     * @param unit
     * @return value in mm
     */
    private static double convertUnit2Mm(double value, TsxData.UnitEnum unit) {

        double result = 0.0;
        
        // These factors are the inverses of those in convertMm2Unit, so a round trip through mm
        // returns the value to within rounding.
        switch (unit) {
            
            case MM         : result = value *       1.0;    break;
            case CM         : result = value *      10.0;    break;
            case Dm         : result = value *     100.0;    break;
            case M          : result = value *    1000.0;    break;
            case INCHES     : result = value * 25.4; break;
            case FEET       : result = value * 304.79999999999995; break;
        }

        return result;

    }

}
