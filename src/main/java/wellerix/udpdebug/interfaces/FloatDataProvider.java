package wellerix.udpdebug.interfaces;

import java.util.List;

/**
 * Interface for data that provides FloatValues
 */
public interface FloatDataProvider {
    /**
     * Value descriptions list
     * @return Collection of Names describing all active values
     */
    List<String> getDataDescriptions();
    
    /**
     * Returns requested value of selected position or 0.0 if invalid position passed
     * @param position Position of value
     * @return Value or 0.0 on invalid position
     */
    float getDataValue(int position);
    
    /**
     * Total number of valid values
     * @return number of values
     */
    int getNumberOfValues();    
}
