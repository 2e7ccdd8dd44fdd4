/*
 * Splits the decoded message text on ';' and parses each field as a float into a list whose size
 * is fixed by the descriptions, so each description labels the value at the same index. Decoding
 * bytes or setting a string first runs the parent decoder, then refreshes the values from
 * asString().
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wellerix.udpdebug.interfaces.FloatDataProvider;

/**
 * Debug decoder that accepts message split by ';' as CSV formatted values
 */
public class ValueListDebugDecoder extends StringDebugDecoder implements FloatDataProvider {
    
    final List<String> descriptions;
    final List<Float> values;
    final int numValues;
    
    public ValueListDebugDecoder(List<String> descriptions) {
        this.descriptions = Collections.unmodifiableList(descriptions);
        this.numValues = this.descriptions.size();
        // Starts every value at 0.0f; later parses only overwrite entries and never change the
        // size.
        this.values = new ArrayList<Float>();
        for (int i = 0; i < numValues; i++) {
            values.add(0.0f);
        }
    }    

    @Override
    public List<String> getDataDescriptions() {
        return descriptions;
    }

    @Override
    public float getDataValue(int idx) {
        // An out-of-range index yields 0.0f instead of throwing.
        if (idx < 0 || idx >= numValues) {
            return 0.0f;
        }
        return values.get(idx);
    }

    @Override
    public int getNumberOfValues() {
        return numValues;
    }

    @Override
    public boolean decode(byte[] data) {
        // The parent decode must run before updateValues, because asString reflects the newly
        // decoded data.
        boolean valid = super.decode(data);
        updateValues();
        return valid;
    }

    @Override
    public boolean fromString(String data) {
        super.fromString(data);
        updateValues();
        return isvalid();
    }
    
    private void updateValues() {
        String[] split = asString().split(";");
        for (int i = 0; i < split.length; i++) {
            // Extra fields are dropped: with "a;1.5;2;9" and three names, index 0 keeps its old
            // value, 1 becomes 1.5, 2 becomes 2.0.
            if (i >= numValues) {
                break;
            }
            try {
                values.set(i, Float.parseFloat(split[i]));
            } catch (NumberFormatException ex) {
                continue;
            }
        }                
    }
}
