/*
 * Holds application-wide settings on top of ApplicationSettings. It has fixed feature flags, two
 * runtime mode flags, the section and attribute keys of the settings file, and a shared
 * BettyHistory. loadSettings runs the base loading first. It then fills the history from the
 * addresses section, adds a default browser-panel section if none exists, and sets the expert mode
 * from the stored initial flag. saveSettings writes the history back into the addresses section
 * and adds the default browser-panel section if needed, then runs the base save. Every expert-mode
 * accessor reads or writes the same single global entry.
 */
package zennotra.tb2basics;

import com.j3d.generics.utils.ApplicationSettings;

import java.util.Map;

public class GlobalSettings extends ApplicationSettings {

    /**
     * Name of the settings file, kept for callers; loadSettings and saveSettings here take the
     * file name as a parameter and do not read this constant.
     */
    public static final String FILENAME_SETTINGS = "3flexSettings.ini";


    public static final int DEFAULT_BROWSER_REFRESH_TIME = 3000;

    /**
     * Only this flag and MANUFACTURING_MODE are non-final, so only these two can change at
     * runtime, through the static setters below; the change is seen by all code in the JVM.
     */
    private static boolean DEVELOPER_MODE = false;
    private static boolean MANUFACTURING_MODE = false;
    /**
     * This flag and those below are final constants, so their getters return the same value on
     * every call; turning a feature on or off means editing the value here.
     */
    private static final boolean CRIPPLED_MODE = false;

    private static final boolean SHOW_INTELLECAL = true;
    private static final boolean SHOW_WIZARD = false;
    private static final boolean NEW_SCAN = true;
    private static final boolean WIRELESS_MODE = false;
    private static final boolean SHOW_LUT_CHANGE = false;
    private static final boolean SYSTEM_DUMP = true;
    private static final boolean SHOW_HELP = false;
    private static final boolean RECONSTRUCT_NODES = false;
    private static final boolean SHOW_DYNAMICLUT = true;

    public static boolean isDeveloperMode(){
        return DEVELOPER_MODE;
    }
    public static boolean isManufacturingMode(){
        return MANUFACTURING_MODE;
    }

    public static boolean isCrippled(){
        return CRIPPLED_MODE;
    }

    public static void setDeveloperMode(boolean mode){
        DEVELOPER_MODE = mode;
    }

    public static void setManufacturingMode(boolean mode){
        MANUFACTURING_MODE = mode;
    }


    public static boolean isIntelleCalVisible(){
        return SHOW_INTELLECAL;
    }

    public static boolean isWizardVisible(){
        return SHOW_WIZARD;
    }


    public static boolean isNewScanEnabled(){
        return NEW_SCAN;
    }

    public static boolean isShowLutPackage(){
        return SHOW_LUT_CHANGE;
    }

    public static boolean isWirelessEnabled(){
        return WIRELESS_MODE;
    }

    public static boolean isSysDumpEnabled(){
        return SYSTEM_DUMP;
    }

    public static boolean isReconstructNodesEnabled(){
        return RECONSTRUCT_NODES;
    }

    public static boolean isShowHelp(){
        return SHOW_HELP;
    }

    public static boolean isShowDynamicLut(){
        return SHOW_DYNAMICLUT;
    }
    /**
     * Appends one bracketed tag per enabled flag, in the fixed order of the checks below, with no
     * separators. With the current constants only IntelleCal and dynamic LUTs are on, so the
     * result is "<IntelleCal><Dyn. Luts>". If no flag is set the result is an empty string. The
     * new-scan, system-dump and crippled flags are never included.
     */
    public static String getExperimentalFeatureString(){
        StringBuilder sb = new StringBuilder();
        if(isIntelleCalVisible()) {
            sb.append("<IntelleCal>");
        }
        if(isWizardVisible()) {
            sb.append("<Wizard>");
        }
        if(isShowLutPackage()) {
            sb.append("<Dual Luts>");
        }
        if(isWirelessEnabled()) {
            sb.append("<Wireless>");
        }
        if(isReconstructNodesEnabled()) {
            sb.append("<Lut Reconstruct>");
        }
        if(isShowHelp()) {
            sb.append("<Help>");

        }
        if(isShowDynamicLut()) {
            sb.append("<Dyn. Luts>");
        }

        return sb.toString();
    }
    /**
     * Section keys keep their square brackets and act as keys of the outer map returned by
     * getDefaults; the ATTR_ keys are keys within a section's map.
     */
    public static final String SECTION_ADDRESSES = "[addresses]";
    public static final String SECTION_SETTINGS = "[settings]";
    public static final String ATTR_SIM_BROWSER = "simbrowser";

    public static final String SECTION_BROWSER_PANEL_SETTINGS = "[browserpanelsettings]";
    public static final String ATTR_BROWSER_SHOW = "showbrowser";
    public static final String ATTR_BROWSER_WIDTH = "browserwidth";
    public static final String ATTR_BROWSER_SORT_AFTER = "browsersortafter";
    public static final String ATTR_BROWSER_SHOW_AS_TREE = "browsershowastree";

    public static final String ATTR_EXCLUDE_LIST = "excludelist";

    public static final String SECTION_CHASSIS_TO_XPORT = "[chassisresets]";
    public static final String ATTR_LINK = "link";

    public static final String SECTION_TOOLPATHS = "[toolpaths]";
    public static final String ATTR_TERATERM_PATH = "TeraTerm";
    public static final String ATTR_NCONVERT_PATH = "NConvert";

    /**
     * Path-history attributes are one key per file dialog; TFCCFileChooser stores its remembered
     * directory under this section with its own key.
     */
    public static final String SECTION_PATH_HISTORY = "[pathhistory]";
    public static final String ATTR_PATH_TFCC_LAYOUT = "layout";
    public static final String ATTR_PATH_DATALOG = "datalog";
    public static final String ATTR_PATH_LUT = "lut";
    public static final String ATTR_PATH_RIG_CTRL_PRESET = "rigCtrlPreset";
    public static final String ATTR_PATH_INC = "inc";
    public static final String ATTR_PATH_CALIBWIZ = "calibwiz";
    public static final String ATTR_PATH_IMGUPLOAD = "imgupload";
    public static final String ATTR_PATH_UDPMETADATA = "udpmetadata";
    public static final String ATTR_PATH_SYSLOG = "systemlog";
    public static final String ATTR_PATH_THRESHOLD_EDITOR = "thresholdEditor";
    public static final String ATTR_PATH_FIRMWARE_PACK = "firmwarepack";
    public static final String ATTR_PATH_SPCDUMP = "spcdump";
    public static final String ATTR_PATH_CALIBRATION_TWEAK = "calibTweak";
    public static final String ATTR_PATH_SYSDUMP = "sysdump";
    @SuppressWarnings("UnusedDeclaration")
    public static final String SECTION_IMG_UP_LEFT_HISTORY = "[imguplefthistory]";
    @SuppressWarnings("UnusedDeclaration")
    public static final String SECTION_IMG_UP_RIGHT_HISTORY = "[imguprighthistory]";
    public static final String SECTION_FIRMWARE_FILE_HISTORY = "[firmwarehistory]";
    public static final String SECTION_PRESET_FILE_HISTORY = "[presethistory]";
    public static final String SECTION_UDPMETA_FILE_HISTORY = "[udpmetahistory]";
    public static final String SECTION_WIZARD_FILE_HISTORY = "[wizardhistory]";

    public static final String SECTION_NET_INTERFACES = "[netinterfaces]";
    public static final String ATTR_IF = "if";

    public static final String SECTION_RIGCONTROL = "[rigcontrol]";
    public static final String ATTR_HPMODE = "hpmode";
    public static final String ATTR_RIGTAB = "rigtab";
    public static final String ATTR_MCTRL = "motorctrl";
    public static final String ATTR_LUT_TO_ALL_SPCS = "lutToAllSpcs";

    public static final String ATTR_BACKLASH_MODE = "backlashMode";
    public static final String ATTR_BACKLASH_VALUE = "backlashValue";
    public static final String ATTR_BACKOFF_MODE = "backoffMode";
    public static final String ATTR_BACKOFF_VALUE = "backoffValue";
    public static final String ATTR_INTERPOLATE_LINEAR = "interpolateLinear";
    public static final String ATTR_EXTRAPOLATE_ENDS = "extrapolateEnds";
    public static final String ATTR_SHOW_BACKUP = "showBackup";
    public static final String ATTR_SHOW_TWEAK = "showTweak";
    public static final String ATTR_SPCVERSION = "spcVersion";
    public static final String ATTR_RIG = "rig";
    public static final String ATTR_CALIB_IO = "calibio";
    public static final String ATTR_MINIM_IO = "minimio";
    public static final String ATTR_CALIB_IO_UNIT = "calibiounit";
    public static final String ATTR_MIN_INTER_AXIAL_MODE = "minInterOcularMode";
    @SuppressWarnings("UnusedDeclaration")
    public static final String ATTR_MAX_INTER_AXIAL_MODE = "maxInterOcularMode";
    public static final String ATTR_TWEAK_RESERVE = "tweakReserve";
    public static final String ATTR_ENABLE_LUT_OPTIMIZATION = "enableLUTOptimization";
    public static final String ATTR_IAX_MODE = "iaxmode";
    public static final String ATTR_SPC_AUTOSTORE = "spcAutoStore";
    public static final String ATTR_TLUT_EXTRAPOLATE = "tlutExtrapolate";
    public static final String ATTR_FLUT_EXTRAPOLATE = "flutExtrapolate";
    public static final String SECTION_STATEMONITOR = "[statemonitor]";
    public static final String ATTR_STPANELS = "stpanels";

    public static final String SECTION_RIGCTRL_SPC_FACTORY_DEFAULTS = "[rigcontrolSPCFactoryDefaults]";
    public static final String ATTR_CLEAR_PARAMS = "clearParams";
    public static final String ATTR_CLEAR_LUTS = "clearLuts";

    public static final String SECTION_THRESHOLD_EDITOR = "[thresholdeditor]";
    public static final String ATTR_SHOW_BAR_GRAPH = "showBarGraph";
    public static final String ATTR_SHOW_BAR_CHART = "showBarChart";
    public static final String ATTR_SHOW_CHART_RANGE = "showChartRange";
    public static final String ATTR_AUTOSCALE_CHART_RANGE = "autoscaleChartRange";
    public static final String ATTR_BAR_CHART_PERIOD = "chartPeriod";

    public static final String SECTION_LOGWINDOW = "[datalog]";

    @SuppressWarnings("UnusedDeclaration")
    public static final String SECTION_EXPERT_MODE = "[expert]";
    /**
     * The global attribute is the only expert entry the accessors below read or write; the
     * threshold, rig, config and IntelleCal keys are passed to them but do not select a different
     * entry.
     */
    public static final String ATTR_GLOBAL_EXPERT = "global";
    public static final String ATTR_THRESHOLD_EXPERT = "threshold";
    public static final String ATTR_RIG_EXPERT = "rigcontrol";
    public static final String ATTR_CFG_EXPERT = "config";
    public static final String ATTR_INTELLE_CAL_EXPERT = "intelleCal";
    /**
     * Read once in loadSettings to seed the expert mode at startup; the accessors below do not
     * change it.
     */
    public static final String ATTR_INITIAL_EXPERT = "initialexpert";

    public static final String SECTION_INTELLECAL = "[intelleCalPreferences]";
    public static final String ATTR_INTELLECAL_REMEMBER = "remember";
    public static final String ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL = "showLutsInRigControl";
    public static final String ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL_AND_LOAD = "showLutsInRigControlAndLoad";
    public static final String ATTR_INTELLECAL_LUTS_LOAD = "loadLuts";
    public static final String ATTR_INTELLECAL_LUTS_STORE = "storeLuts";

    /**
     * Shared address history: loadSettings replaces it with a new instance, getHistory creates it
     * on first use, and saveSettings writes it only when it is non-null.
     */
    private static BettyHistory history;


    public static void loadSettings(String fileName){
        // The base loading must run before the lookups below, which read through getDefaults and
        // getValue.
        ApplicationSettings.loadSettings(fileName);

        Map<String, Map<String, String>> defmap = getDefaults();

        // immediately query settings and remember them
        history = new BettyHistory();
        // The addresses section is copied into the history only if it exists; otherwise the new
        // history stays empty.
        if (defmap.containsKey(SECTION_ADDRESSES)) {
            history.setIPMap(defmap.get(SECTION_ADDRESSES));
        }

        // The default section is added only when it is missing, so browser values read from the
        // file are kept.
        if (!defmap.containsKey(SECTION_BROWSER_PANEL_SETTINGS)){
            defmap.put(SECTION_BROWSER_PANEL_SETTINGS, DEFAULT_browserPanelSettings());
        }

        // Falls back to false when the entry is absent; the cast assumes getValue hands back a
        // Boolean here. The local setters below all write the global entry, so these four calls
        // store the same value four times.
        boolean initialexpert = (Boolean)getValue(GlobalSettings.SECTION_EXPERT_MODE, GlobalSettings.ATTR_INITIAL_EXPERT, Boolean.FALSE);
        setGlobalExpertMode(initialexpert);
        setLocalExpertMode(ATTR_RIG_EXPERT, initialexpert);
        setLocalExpertMode(ATTR_THRESHOLD_EXPERT, initialexpert);
        setLocalExpertMode(ATTR_CFG_EXPERT, initialexpert);
    }

    public static void saveSettings(String fileName){
        // The history overwrites any addresses section already in the map, so the in-memory
        // history wins over what was loaded.
        Map<String, Map<String, String>> map = getDefaults();
        if (history != null)
            map.put(SECTION_ADDRESSES, history.toMap());

        if (!map.containsKey(SECTION_BROWSER_PANEL_SETTINGS)){
            map.put(SECTION_BROWSER_PANEL_SETTINGS, DEFAULT_browserPanelSettings());
        }
        // The base save runs last, after the map has been updated above.
        ApplicationSettings.saveSettings(fileName);
    }

    /**
     * Builds a new section on each call, with the panel shown, a width of "200", sort index "0"
     * and tree view on. All values are stored as strings.
     */
    private static Map<String, String> DEFAULT_browserPanelSettings() {
        Map<String, String> browserPanelSettings = newSection();
        browserPanelSettings.put(ATTR_BROWSER_SHOW, "true");
        browserPanelSettings.put(ATTR_BROWSER_WIDTH, "200");
        browserPanelSettings.put(ATTR_BROWSER_SORT_AFTER, "0");
        browserPanelSettings.put(ATTR_BROWSER_SHOW_AS_TREE, "true");
        return browserPanelSettings;
    }

    /**
     * Returns the current history. If loadSettings has not run yet, it first creates an empty one,
     * and later calls return that same object.
     */
    public static synchronized BettyHistory getHistory(){
        if (history==null){
            history = new BettyHistory();
        }
        return history;
    }

    /**
     * Reads the single global flag and gives false when it has never been set.
     */
    public synchronized static boolean isGlobalExpertMode(){
        return (Boolean)getValue(SECTION_EXPERT_MODE, ATTR_GLOBAL_EXPERT, false);
    }

    public synchronized static void setGlobalExpertMode(boolean expert){
        setValue(SECTION_EXPERT_MODE, ATTR_GLOBAL_EXPERT, expert);
    }


    // Local expert modes currently follow the global expert mode
    public synchronized static boolean isLocalExpertMode(String localExpertAttr){
        return isGlobalExpertMode();
    }

    /**
     * The attribute is ignored, so setting any one local mode switches the global flag and with it
     * every local mode.
     */
    public synchronized static void setLocalExpertMode(String localExpertAttr, boolean expert){
        setGlobalExpertMode(expert);
    }


    /**
     * Behaves the same as isLocalExpertMode: the argument is ignored and the global flag is
     * returned.
     */
    public synchronized static boolean isExpertMode(String localExpertAttr){
        return isGlobalExpertMode();
    }
}
