/*
 * Stores a single parameter value whose type code is fixed when it is built. The type code picks
 * which of five slots holds the value. setVal converts its input to that type, stores it only if
 * it differs, runs the attached callback with the new value and reports whether anything changed.
 * The getters give type-specific values with fixed fallbacks. toString and fromString give the
 * text form: ints in decimal, doubles with three decimals in US locale, and booleans as "1" or
 * "0".
 */
package zennotra.tb2basics;

import java.util.Locale;

import zennotra.tb2basics.parameters.ParameterFunction;

public class ParameterDefinition {

    public final static int TYPE_INT    = 0;
    public final static int TYPE_DOUBLE = 1;
    public final static int TYPE_STRING = 2;
    public final static int TYPE_BOOL   = 3;
    public final static int TYPE_OBJECT = 4;
    public final static int TYPE_INVALID = -1;
    /**
     * Only the constructor assigns the type, so the slot in use never changes for an instance.
     */
    private int type = TYPE_INT;
    private ParameterFunction func = null;
    private int iVal = 0;
    private double dVal = 0.0;
    private boolean bVal = false;
    private String sVal = null;
    private Object oVal = null;

    /**
     * func is set before setVal, so the default value already runs the callback when it differs
     * from the slot's initial value. For example, an int default of 5 calls func.run(5), while a
     * default of 0 makes no call. A string default always calls it, because sVal starts as null.
     */
    public ParameterDefinition (int type, Object defaultValue, ParameterFunction function) {
        this.type = type;
        this.func = function;
        setVal(defaultValue);
    }

    /**
     * Accepts Integer, Long or a decimal String. A Long is cut to int by intValue, so 4294967297
     * becomes 1. A Double, an unparsable String or null returns false and keeps the old value.
     */
    private boolean setIntVal(Object val) {
        int valI = 0;
        if ((val instanceof Integer) || (val instanceof Long)) {
            valI = ((Number) val).intValue();
        } else if (val instanceof String) {
            try {
            	valI = Integer.valueOf((String)val);
            } catch (NumberFormatException ex) {
            	return false;
            }        	
        } else {
            return false;
        }

        if (iVal != valI)
        {
            iVal = valI;
            if (func != null) func.run(iVal);
            return true;
        }
        return false;
    }

    /**
     * Accepts Double, Integer or String; Long and Float are rejected. The check uses exact !=, so
     * a NaN value always counts as a change and always runs the callback.
     */
    private boolean setDoubleVal(Object val) {
        double valD = 0.0;
        if (val instanceof Double) {
            valD = (double)val;
        } else if (val instanceof Integer){
            valD = (Integer)val;
        } else if (val instanceof String) {
            try {
            	valD = Double.valueOf((String)val);
            } catch (NumberFormatException ex) {
            	return false;
            }        	
        } else {
            return false;
        }
        
        if (dVal != valD) {
            dVal = valD;
            if (func != null) func.run(dVal);
            return true;
        }
        return false;
    }

    /**
     * Any non-String value is stored through its toString. Change is detected with equals, and the
     * first call always stores because sVal starts as null.
     */
    private boolean setStringVal(Object val){
        String valS = null;
        if (val instanceof String) {
            valS = new String((String)val);
        } else {
            valS = val.toString();
        }

        if (!valS.equals(sVal)) {
            sVal = valS;
            if (func != null) func.run(sVal);
            return true;
        }
        return false;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case, so "1" becomes false here;
     * fromString handles numeric text on its own before calling setVal.
     */
    private boolean setBoolVal(Object val){
        boolean valB = false;
        if (val instanceof Boolean) {
            valB = (boolean)val;
        } else if (val instanceof String) {
            valB = Boolean.valueOf((String)val);
        } else {
            return false;
        }

        if (bVal != valB){
            bVal = valB;
            if (func != null) func.run(bVal);
            return true;
        }
        return false;
    }

    /**
     * The default branch covers TYPE_OBJECT and any other code, TYPE_INVALID included, and
     * compares with equals before storing.
     */
    public boolean setVal(Object val){
        switch (type){
            case TYPE_INT:
                return setIntVal(val);
            case TYPE_DOUBLE:
                return setDoubleVal(val);
            case TYPE_STRING:
                return setStringVal(val);
            case TYPE_BOOL:
                return setBoolVal(val);
            default:
            	if (!val.equals(oVal)) {
            		oVal = val;
                    if (func != null) func.run(oVal);
                    return true;
            	}
            	return false;
        }
    }

    /**
     * A mismatched type returns 0 rather than converting, so a double parameter holding 3.7 reads
     * as 0 here.
     */
    public int getIntValue(){
        if (this.type != TYPE_INT) return 0;

        return this.iVal;
    }

    /**
     * An int parameter is widened, for example 7 gives 7.0; bool, string and object types give
     * 0.0.
     */
    public double getDoubleValue(){
        if (this.type == TYPE_INT) return iVal;
        if (this.type != TYPE_DOUBLE) return 0.0;

        return this.dVal;
    }

    public boolean getBoolValue(){
        if (this.type != TYPE_BOOL) return false;

        return this.bVal;
    }

    /**
     * Goes through toString, so a bool parameter gives "1" or "0" rather than "true" or "false".
     */
    public String getStringValue(){
        return this.toString();
    }

    public Object getValue(){
        switch (type){
            case TYPE_INT:
                return this.iVal;
            case TYPE_DOUBLE:
                return this.dVal;
            case TYPE_STRING:
                return this.sVal;
            case TYPE_BOOL:
                return this.bVal;
            default:
                return this.oVal;
        }
    }

    public int getType(){
        return this.type;
    }

    /**
     * Doubles are rounded to three decimals with a dot separator, so 2.5 gives "2.500" and 1.23456
     * gives "1.235". A later fromString of that text loses the extra digits. A string parameter
     * with no value yet returns null.
     */
    public String toString() {
        switch (type){
            case TYPE_INT:
                return String.format("%d", this.iVal);
            case TYPE_DOUBLE:
                return String.format(Locale.US, "%.3f", this.dVal);
            case TYPE_STRING:
                return this.sVal;
            case TYPE_BOOL:
                return this.bVal ? "1":"0";
            default:
            	return this.oVal.toString();
        }
    }

    /**
     * Parse errors are thrown as NumberFormatException, not returned as false. The int case uses
     * Long.decode, so "0x1F" gives 31 and "010" gives 8, and the result is then cut to int. The
     * bool case treats any nonzero integer as true, so "2" gives true and "true" throws.
     */
    public boolean fromString(String text) {
        switch (type){
            case TYPE_INT:
                return setVal((int) Long.decode(text).longValue());

            case TYPE_DOUBLE:
                return setVal(Double.valueOf(text));

            case TYPE_STRING:
                return setVal(text);

            case TYPE_BOOL:
            	int iBool = Integer.decode(text);
                return setVal(iBool != 0);
                
            default:
            	return setVal(text);
        }
    }

    public ParameterFunction getFunc() {
        return func;
    }

    /**
     * Swaps the callback without running it on the current value; only later changes through
     * setVal reach the new function.
     */
    public void setFunc(ParameterFunction func) {
        this.func = func;
    }
}
