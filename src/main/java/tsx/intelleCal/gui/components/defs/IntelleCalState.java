/*
 * Lists the numbered states reported during alignment and calibration, each carrying a numeric
 * code, a short name and a default message. The code, not the declaration position, identifies a
 * state: getForVal scans values() for a matching code, and the public map built in the static
 * block offers the same lookup by key. Codes are distinct but neither contiguous nor in
 * declaration order, so ordinal() and num() differ.
 */
package tsx.intelleCal.gui.components.defs;

import java.util.HashMap;
import java.util.Map;

/**
 * IntelleCal Status Constants
 */

public enum IntelleCalState {
    /**
     * Codes below zero belong to the empty, aborted and error states, and zero to the disconnected
     * state.
     */
    ICS_CALIBRATION_EMPTY(-6, "Calibration files are empty", "Calibration files are empty"),
    ICS_CALIBRATION_ABORTED(-5, "Calibration was aborted", "Calibration was aborted"),
    ICS_CAL_ERROR_WRONG_DIRECTION(-4, "Wrong direction error", "Wrong direction"),
    ICS_CAL_ERROR_CLIPPING(-3, "Clipping error", "Clipping error"),
    ICS_COM_ERROR(-2, "Communication error", "Communication error"),
    ICS_LIC_ERROR(-1, "License error", "License error"),
    ICS_DISCONNECTED(0, "Disconnected from Sip", "Disconnected from Sip"),
    ICS_CALIBRATION_COMPLETE(1, "Calibration completed", ""),
    ICS_DEFINE_MAX_ZOOM(2, "Define maximum zoom", "Define maximum zoom"),
    ICS_DEFINE_BACKGROUND(3, "Define background focus/iris", "Define background focus/iris"),
    ICS_DEFINE_FOREGROUND(4, "Define foreground focus/iris", "Define foreground focus/iris"),
    ICS_CONFIRM_ROI_MATCH_AT_MAX_ZOOM(5, "Confirm Roi match at maximum zoom", ""),
    ICS_CONFIRM_ROI_MATCH_AT_MIN_ZOOM(6, "Confirm Roi match at minimum zoom", ""),
    ICS_CONFIRM_ROI_MATCH_AT_MAX_ZOOM_WARNING(7, "Confirm Roi match at maximum zoom warning", ""),
    ICS_CONFIRM_ROI_MATCH_AT_MIN_ZOOM_WARNING(8, "Confirm Roi match at minimum zoom warning", ""),
    ICS_DEFINE_ROI_AT_MAX_ZOOM(9, "Define Roi at maximum zoom", "Define Roi at maximum zoom"),
    ICS_DEFINE_ROI_AT_MIN_ZOOM(10, "Define Roi at minimum zoom", "Define Roi at minimum zoom"),
    ICS_VERIFYING_LICENSE(11,"Verifying License...", ""),
    ICS_INITIALIZING(12, "Moving Rig...", ""),
    ICS_SETUP_COMPLETE(13, "Setup Done", "Setup Done"),
    /**
     * Declared out of numeric order: its code 27 sits above the 14 of ICS_LOOKUP declared next,
     * and the codes 24 and 25 belong to no state.
     */
    ICS_ENTERING_ALIGNMENT(27, "Alignment process started", ""),
    ICS_LOOKUP(14, "", ""),
    ICS_MATCHING_ZOOM(15,"Matching Zoom...", "Matching Zoom..."),
    ICS_MATCHING_BACKGROUND(16,"Matching Background...", "Aligning back- and foreground..."),
    ICS_MATCHING_FOREGROUND(17,"Matching Foreground...", "Aligning back- and foreground..."),
    ICS_OPTIMIZING_IRIS(18,"Optimizing Iris...", ""),
    ICS_UPLOADING_LUTS(19,"Uploading Luts...", ""),
    ICS_CONFIRM_CHART_REMOVAL(20,"Waiting for Chart Removal...", "Waiting for Chart Removel..."),
    ICS_MATCHING_ZOOM_WARNING(21,"Matching Zoom Warning", "Encountered problems while matching Zoom"),
    ICS_MATCHING_BACKGROUND_WARNING(22,"Matching Background Warning", "Encountered problems while matching Background"),
    ICS_MATCHING_FOREGROUND_WARNING(23,"Matching Foreground Warning", "Encountered problems while matching Foreground"),
    ICS_LOOKUP_WARNING(28, "", ""),
    /**
     * Code 26 is the state that IntelleCalSetupGroupSteps.getICalStateForStep returns in its
     * default branch.
     */
    ICS_UNDEFINED(26, "<Undefined>", "");
    
    
    /**
     * Numeric code used as the map key and matched by getForVal.
     */
    private final int num;
    /**
     * Short state name handed out by stateName.
     */
    private final String sname;
    /**
     * Default message text, which can differ from the name: ICS_MATCHING_BACKGROUND and
     * ICS_MATCHING_FOREGROUND share one message under different names.
     */
    private final String defaultMsg;
    /**
     * Lookup from code to state; since every code is distinct, each constant owns exactly one
     * entry and no put overwrites another.
     */
    public static final Map<Integer, IntelleCalState> IcalSetupStateValToEnumMap;
    
    static {
        // Enum constants are constructed before this static block runs, so num() already returns
        // each constant's code here.
        IcalSetupStateValToEnumMap = getIcalStateMap();
    }
    
    /**
     * Enum constructor, called once per constant with its code, name and message.
     */
    IntelleCalState(int num, String sname, String defaultMsg){
        this.num = num;
        this.sname = sname;
        this.defaultMsg = defaultMsg;
    }
    
    public int num(){
        return num;
    }
    
    public String stateName(){
        return sname;
    }

    public String defaultStateMsg() {
        return defaultMsg;
    }
    
    /**
     * Linear scan over values(); returns the constant whose code matches, or null for a code no
     * state uses, such as 24.
     */
    public static IntelleCalState getForVal(int val ){
        for ( IntelleCalState s : IntelleCalState.values() )
            if (s.num() == val)
                return s;
        
        return null; 
    }
    
    /**
     * Each constant is put explicitly rather than by looping over values(), so a constant added to
     * the enum but not listed here would be found by getForVal yet absent from the map.
     */
    private static Map<Integer, IntelleCalState> getIcalStateMap(){
        Map<Integer, IntelleCalState> tmp = new HashMap<Integer, IntelleCalState>(); 
        tmp.put(ICS_CALIBRATION_ABORTED.num(), ICS_CALIBRATION_ABORTED);
        tmp.put(ICS_CALIBRATION_EMPTY.num(), ICS_CALIBRATION_EMPTY);
        tmp.put(ICS_CAL_ERROR_WRONG_DIRECTION.num(), ICS_CAL_ERROR_WRONG_DIRECTION);
        tmp.put(ICS_CAL_ERROR_CLIPPING.num(), ICS_CAL_ERROR_CLIPPING);
        tmp.put(ICS_COM_ERROR.num(), ICS_COM_ERROR);
        tmp.put(ICS_LIC_ERROR.num(), ICS_LIC_ERROR);
        tmp.put(ICS_DISCONNECTED.num(), ICS_DISCONNECTED);
        tmp.put(ICS_CALIBRATION_COMPLETE.num(), ICS_CALIBRATION_COMPLETE);
        tmp.put(ICS_DEFINE_MAX_ZOOM.num(), ICS_DEFINE_MAX_ZOOM);
        tmp.put(ICS_DEFINE_BACKGROUND.num(), ICS_DEFINE_BACKGROUND);
        tmp.put(ICS_DEFINE_FOREGROUND.num(), ICS_DEFINE_FOREGROUND);
        tmp.put(ICS_CONFIRM_ROI_MATCH_AT_MAX_ZOOM.num(), ICS_CONFIRM_ROI_MATCH_AT_MAX_ZOOM);
        tmp.put(ICS_CONFIRM_ROI_MATCH_AT_MIN_ZOOM.num(), ICS_CONFIRM_ROI_MATCH_AT_MIN_ZOOM);
        tmp.put(ICS_CONFIRM_ROI_MATCH_AT_MAX_ZOOM_WARNING.num(), ICS_CONFIRM_ROI_MATCH_AT_MAX_ZOOM_WARNING);
        tmp.put(ICS_CONFIRM_ROI_MATCH_AT_MIN_ZOOM_WARNING.num(), ICS_CONFIRM_ROI_MATCH_AT_MIN_ZOOM_WARNING);
        tmp.put(ICS_DEFINE_ROI_AT_MAX_ZOOM.num(), ICS_DEFINE_ROI_AT_MAX_ZOOM);
        tmp.put(ICS_DEFINE_ROI_AT_MIN_ZOOM.num(), ICS_DEFINE_ROI_AT_MIN_ZOOM);
        tmp.put(ICS_VERIFYING_LICENSE.num(), ICS_VERIFYING_LICENSE);
        tmp.put(ICS_INITIALIZING.num(), ICS_INITIALIZING);
        tmp.put(ICS_SETUP_COMPLETE.num(), ICS_SETUP_COMPLETE);
        
        // Second block: the lookup, matching, warning, alignment and undefined states, whose codes
        // run from 14 up to 28.
        tmp.put(ICS_LOOKUP.num(), ICS_LOOKUP);
        tmp.put(ICS_MATCHING_ZOOM.num(), ICS_MATCHING_ZOOM);
        tmp.put(ICS_MATCHING_BACKGROUND.num(), ICS_MATCHING_BACKGROUND);
        tmp.put(ICS_MATCHING_FOREGROUND.num(), ICS_MATCHING_FOREGROUND);
        tmp.put(ICS_OPTIMIZING_IRIS.num(), ICS_OPTIMIZING_IRIS);
        tmp.put(ICS_UPLOADING_LUTS.num(), ICS_UPLOADING_LUTS);
        tmp.put(ICS_CONFIRM_CHART_REMOVAL.num(), ICS_CONFIRM_CHART_REMOVAL);
        tmp.put(ICS_MATCHING_ZOOM_WARNING.num(), ICS_MATCHING_ZOOM_WARNING);
        tmp.put(ICS_MATCHING_BACKGROUND_WARNING.num(), ICS_MATCHING_BACKGROUND_WARNING);
        tmp.put(ICS_MATCHING_FOREGROUND_WARNING.num(), ICS_MATCHING_FOREGROUND_WARNING);
        tmp.put(ICS_ENTERING_ALIGNMENT.num(), ICS_ENTERING_ALIGNMENT);
        tmp.put(ICS_LOOKUP_WARNING.num(), ICS_LOOKUP_WARNING);
        tmp.put(ICS_UNDEFINED.num(), ICS_UNDEFINED);
        return tmp;
    }
}
