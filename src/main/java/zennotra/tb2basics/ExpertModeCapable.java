package zennotra.tb2basics;

/**
 * Implemented by parts that change their look or behaviour with the expert mode setting.
 */
public interface ExpertModeCapable {
    /** Reads the expert mode setting and applies it. */
    void applyExpertMode();
}
