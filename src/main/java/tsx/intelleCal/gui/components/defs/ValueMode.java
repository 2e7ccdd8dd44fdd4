package tsx.intelleCal.gui.components.defs;

import tsx.intelleCal.gui.helpers.ValueModeDec;

/**
 * How the IntelleCal PC answered a value: the mode follows the value after a ';' (e.g.
 * "5;denied"); a value without a mode was accepted.
 */
public enum ValueMode {
    accepted, locked, denied, changed, unchanged;

    /**
     * Splits a value as it arrives from the IntelleCal PC into its mode and its plain value.
     */
    public interface ValueModeDecoder {
        ValueModeDec cleanValueMode(String varName, String mapVal, String leastSetVal);

        ValueMode getValueMode(String mapVal);
    }
}
