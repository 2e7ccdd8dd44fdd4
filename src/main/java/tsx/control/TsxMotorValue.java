package tsx.control;

import com.j3d.generics.utils.Utils;

import tsx.calibration.TsxData;
import tsx.calibration.TsxMetricLookupTable;
import tsx.calibration.TsxMetricValue;

/**
 * Holds one motor's position in "motor handle" units, together with its range, its mapping to
 * millimetres and its goto settings.
 */
public final class TsxMotorValue {
    private MotorIdentifier id;
    private boolean active;

    /**
     * Tweak mode adds 32768 to getNormalizedValue and makes getGotoId add 20 instead of 6.
     */
    private boolean tweak;
    private int param;

    @Override
    public String toString(){
        // Needs id to be set; after setId(null) this throws.
        return id.getName() +": "+ val;
    }
    private GotoSpeedEnum mode;

    /** Default value for minimum value of all motors */
    private static final int DEFAULT_MINIMUM = 0;
    /** Default value for maximum value of all motors */
    private static final int DEFAULT_MAXIMUM = 0xffff;
    /** Default value for the current value of all motors */
    private static final int DEFAULT_VALUE = 0;
    /** Default number of places for the integer portion of decimals */
    private static final int DEFAULT_INT_PLACES = 1;
    /** Default number of places for the decimal portion of decimals */
    private static final int DEFAULT_DEC_PLACES = 2;
    /** Default number to use for action param value */
    private static final int DEFAULT_PARAM = 0x40;

    /** Current "motor handle value" for the motor */
    private int val;
    /** Minimum "motor handle value" */
    private int minValue;
    /** Maximum "motor handle value" */
    private int maxValue;
    /** Metric value at the minimum value of the rail, reals are measured in mm */
    private double minMetricValue;
    /** Metric value at the maximum value of the rail, reals are measured in mm */
    private double maxMetricValue;
    /** LUT if it is easier to use a non-linear look up table to convert between metric + "motor handle" values */
    private TsxMetricLookupTable metricLUT;

    /** Default constructor */
    public TsxMotorValue() {
        // Infinite metric bounds mean getIncrementVal never rejects a finite millimetre value for
        // a default motor.
        this(new MotorIdentifier(), DEFAULT_PARAM, DEFAULT_VALUE, DEFAULT_MINIMUM, DEFAULT_MAXIMUM,
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, null);
    }

    /**
     * def is stored unclipped even if it lies outside min..max; only setVal clips.
     */
    public TsxMotorValue(int def, int min, int max, boolean tweak) {
        this(new MotorIdentifier(), DEFAULT_PARAM, def, min, max, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, null);
        this.setTweak(tweak);
    }

    /** Makes a copy of the passed in TsxMotorValue */
    public TsxMotorValue(TsxMotorValue tsxMotorValue) {
        // Tweak, active and the goto mode are not carried over. The copy starts with tweak and
        // active false and mode GOTO_VELOCITY.
        this(tsxMotorValue.getId(), tsxMotorValue.getGotoParam(), tsxMotorValue.getVal(), tsxMotorValue.getMinValue(),
                tsxMotorValue.getMaxValue(), tsxMotorValue.getMinMetricValue(), tsxMotorValue.getMaxMetricValue(),
                tsxMotorValue.getMetricLUT());
    }

    /** Descriptive constructor that sets all the member parameters */
    public TsxMotorValue(MotorIdentifier id, int velocity, int val, int minValue, int maxValue, double minMetricValue, double maxMetricValue, TsxMetricLookupTable metric) {
        // val, minValue and maxValue are stored as given, without the clipping that setVal,
        // setMinValue and setMaxValue apply.
        this.id = new MotorIdentifier(id);
        this.param = velocity;
        this.val = val;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minMetricValue = minMetricValue;
        this.maxMetricValue = maxMetricValue;
        this.metricLUT = metric;
        this.mode = GotoSpeedEnum.GOTO_VELOCITY;
    }

    /**
     * Sets the mode for the goto command.
     * @param mode The mode.
     */
    public void setMode(GotoSpeedEnum mode) {
        this.mode = mode;
    }
    public GotoSpeedEnum getMode(){ return this.mode; }

    public int getPriority(){
    // Both 3D rails share 8 and both HP rails share 16. An unknown rail only logs and returns 0,
    // and a null rail throws.
    switch (id.getRail()){
        case Focus: return 1;
        case Iris: return 2;
        case Zoom: return 4;
        case Front3D: return 8;
        case Back3D: return 8;
        case FrontHP: return 16;
        case BackHP: return 16;
        default: System.err.println("Unknown Rail in getPriority"); return 0;
    }
    }

    public boolean isTweak(){
        return tweak;
    }


    /** Sets tweak mode; enabling it also marks the motor active */
    public void setTweak(boolean tweak){
        // Disabling tweak leaves active as it was.
        if(tweak)this.setActive(tweak);
        this.tweak = tweak;
    }
    
    /** Gets the name of the motor */
    public String getName() {
        return id.getName();
    }

    /** Sets the name of the motor */
    public void setName(String name) {
        this.id.setName(name);
    }

    /** Getter method for this motor's rail as an enumerated type */
    public TsxData.MotorEnum getRail() {
        return id.getRail();
    }
    
    /** Setter method for this motor's rail as an enumerated type */
    public void setRail(TsxData.MotorEnum rail) {
        this.id.setRail(rail);
    }

    /** Getter method for this motor's type as an enumerated type */
    public TsxData.MotorTypeEnum getType() {
        return id.getEye();
    }
    
    /** Getter method for this motor's type as an string */
    public String getTypeString() {
        return id.getEye().toString();
    }

    /** Setter method for this motor's type as an enumerated type */
    public void setType(TsxData.MotorTypeEnum type) {
        this.id.setEye(type);
    }

    /** Setter method for this motor's type given as a string */
    public void setType(String type) {
        setType(TsxData.MotorTypeEnum.fromString(type));
    }

    /** Getter method for this motor's velocity parameter */
    public int getGotoParam() {
        return this.param;
    }
    /** Setter method for this motor's velocity parameter */
    public void setParam(int param) {
        this.param = param;
    }
    /** Getter method for this motor's current position/value */
    public int getVal() {
        return val;
    }
    

    /** Getter method for this motor's current position/value + 32768, if we are in tweak mode */
    public int getNormalizedValue() {
        // Example: val 100 gives 32868 in tweak mode and 100 otherwise.
        return val + (tweak ? 32768 : 0);
    }

    /** Gets the motor id offset by 20 in tweak mode, otherwise by 6 */
    public int getGotoId(){
        // Example: an id whose toInt() is 3 gives 23 in tweak mode and 9 otherwise.
        return id.toInt()+(tweak ?20 : 6);
    }

    public MotorIdentifier getId(){ return this.id; }
    /**
     * Keeps the given object itself, so later setName, setRail and setType calls change the
     * caller's identifier too.
     */
    public void setId(MotorIdentifier id){ this.id = id; }
    /** Converts a metric value into a motor value, or Integer.MIN_VALUE if it is out of the metric range */
    public int getIncrementVal(TsxMetricValue metricValue) {
        // Integer.MIN_VALUE marks an out-of-range input. Callers must test for it, because setVal
        // would quietly clip it to minValue. Both metric ends count as in range.
        int result = Integer.MIN_VALUE;
        double mmValue = metricValue.getValue(TsxData.UnitEnum.MM);
        if( !(mmValue  < getMinMetricValue()) && !(mmValue > getMaxMetricValue())){
            result = (int) Math.round(Utils.interpolateLinear(mmValue, getMinMetricValue(), getMaxMetricValue(), getMinValue(), getMaxValue()));
        }
        return result;
    }

    /** This method is used to get metric values from the table for the current motor value */
    public double getMetric() {
        double result = Double.NaN;
        // A lookup table, when set, overrides the linear min/max mapping. The same precedence
        // holds in getMetricValue and getMetricValString.
        if (metricLUT != null) result = metricLUT.getMetric(getVal());
        else result = Utils.interpolateLinear(getVal(), getMinValue(), getMaxValue(), getMinMetricValue(), getMaxMetricValue());
        return result;
    }
    
    /** This method is used to get metric values from the table for the current motor value */
    public TsxMetricValue getMetricValue() {
        TsxMetricValue result = null;
        if (metricLUT != null) result = metricLUT.getMetricValue(getVal());
        else result = new TsxMetricValue(Utils.interpolateLinear(getVal(), getMinValue(), getMaxValue(), getMinMetricValue(), getMaxMetricValue()), TsxData.UnitEnum.MM);
        return result;
    }

    /** Getter for the metric string identified with the current value */
    public String getMetricValString() {
        return getMetricValString(DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
    }

    /** Getter for the metric string identified with the current value */
    public String getMetricValString(int intPlaces, int decPlaces) {
        String result = null;
        if (metricLUT != null) result = metricLUT.getMetricString(getVal(), intPlaces, decPlaces);
        else result = TsxData.makeMetricValue(getMetric(), TsxData.UnitEnum.MM, intPlaces, decPlaces);
        return result;
    }

    /** Sets the current value for this motor, automatically clipping it to fall within the range identified by min and max */
    public void setVal(int val) {
        this.val = Utils.clip(val, getMinValue(), getMaxValue());
    }

    /** Getter for this motor's minimum value */
    public int getMinValue() {
        return minValue;
    }

    /** Setter method for the minimum value, bounded by 0 to 16 bit int */
    public void setMinValue(int minValue) {
        // Does not re-clip the stored val, and does not keep minValue at or below maxValue.
        this.minValue = Utils.clip(minValue, DEFAULT_MINIMUM, DEFAULT_MAXIMUM);
    }

    /** Getter for this motor's maximum value */
    public int getMaxValue() {
        return maxValue;
    }

    /** Setter method for the maximum value, bounded by 0 to 16 bit int */
    public void setMaxValue(int maxValue) {
        // Does not re-clip the stored val, and does not keep maxValue at or above minValue.
        this.maxValue = Utils.clip(maxValue, DEFAULT_MINIMUM, DEFAULT_MAXIMUM);
    }

    /** Getter for metric value at the current minimum value */
    public double getMinMetricValue() {
        return minMetricValue;
    }

    /** Setter method for the metric value at the current minimum value */
    public void setMinMetricValue(double minMetricValue) {
        this.minMetricValue = minMetricValue;
    }

    /** Getter for metric value at the current maximum value */
    public double getMaxMetricValue() {
        return maxMetricValue;
    }

    /** Setter method for the metric value at the current maximum value */
    public void setMaxMetricValue(double maxMetricValue) {
        this.maxMetricValue = maxMetricValue;
    }

    /** This method translates increments of this motor to millimeters, based on the maximum and minimum */
    public double getIncToMmValue() {
        double metricRange = getMaxMetricValue() - getMinMetricValue();
        double valueRange = getMaxValue() - getMinValue();
        // Example: 0..65535 increments over 0..100 mm gives about 0.0015259 mm per increment. An
        // empty value range returns 0 instead of an infinite or NaN ratio.
        return (valueRange == 0) ? (0.0) : (metricRange / valueRange);
    }

    /** Getter for metricLUT */
    public TsxMetricLookupTable getMetricLUT() {
        return metricLUT;
    }

    /** Setter method for metricLUT */
    public void setMetricLUT(TsxMetricLookupTable metric) {
        this.metricLUT = metric;
    }

    public boolean isActive(){
        return active;
    }
    public void setActive(boolean active){
        this.active = active;
    }
}
