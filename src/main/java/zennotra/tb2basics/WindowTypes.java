/*
 * Defines the short keys that identify window kinds and converts between keys, enum constants and
 * the titles in WindowNames. The string constants are the keys. WindowType binds each key, as its
 * constant name, to a title and offers lookups in both directions. GET_WINDOWNAME_TO_TYPE maps
 * keys straight to titles. Lookups ignore case and give null or an empty string for an unknown
 * value.
 */
package zennotra.tb2basics;

public class WindowTypes {
    /**
     * Each of these sixteen keys equals the name of a WindowType constant, so getWindowTypeForType
     * finds a constant for every one; the enum also has keys with no string constant here, such as
     * sipfirmware.
     */
    public static final String TYPE_STATE_MONITOR = "state";
    public static final String TYPE_DATA_LOG = "datalog";
    public static final String TYPE_COLOR_MONITOR = "color";
    public static final String TYPE_RIG_CONTROL = "rigcontrol";
    public static final String TYPE_CALIBRATION_WIZARD = "calibwiz";
    public static final String TYPE_DEVICE_CONFIGURATION = "config";
    public static final String TYPE_THRESHOLD_EDITOR = "threshold";
    public static final String TYPE_CHASSIS_SETTINGS = "chassissets";
    public static final String TYPE_NETWORK_SETTINGS = "networksets";
    public static final String TYPE_NETWORK_SETTINGS_XPORT = "xportnetsets";
    public static final String TYPE_IMGUPLOAD = "imgupload";
    public static final String TYPE_SETTINGS_COPY = "settingscopy";
    public static final String TYPE_UDP_METADATA = "udpmeta";
    public static final String TYPE_SYSTEM_LOG = "syslog";
    public static final String TYPE_INTELLECAL = "intellecal";
    public static final String TYPE_SIM_CONTROL = "simcontrol";

    /**
     * The constant identifiers double as type keys, because getWindowTypeForType matches name().
     * Renaming a constant therefore changes lookups.
     */
    public enum WindowType {
        state(WindowNames.WINDOW_STATE),
        datalog(WindowNames.WINDOW_DATA_LOG),
        color(WindowNames.WINDOW_COLOR),
        rigcontrol(WindowNames.WINDOW_RIG),
        calibwiz(WindowNames.WINDOW_CALIB_WIZARD),
        config(WindowNames.WINDOW_CONFIG),
        threshold(WindowNames.WINDOW_THRESHOLD_EDITOR),
        sipfirmware(WindowNames.WINDOW_FIRMWARE),
        chassissets(WindowNames.WINDOW_CHASSIS_SETTINGS),
        networksets(WindowNames.WINDOW_NETWORK_SETTINGS),
        xportnetsets(WindowNames.WINDOW_NETWORK_SETTINGS_XPORT),
        imgupload(WindowNames.WINDOW_IMGUPLOAD),
        settingscopy(WindowNames.WINDOW_SETTINGS_COPY),
        udpmeta(WindowNames.WINDOW_UDPMETADATAVIEWER),
        syslog(WindowNames.WINDOW_SYSTEM_LOG),
        calibtweaker(WindowNames.WINDOW_CALIBRATION_TWEAKER),
        intellecal(WindowNames.WINDOW_INTELLECAL),
        simcontrol(WindowNames.WINDOW_SIM),
        simfirmwareupload(WindowNames.WINDOW_SIMFIRMWARE);

        /**
         * Holds the display title, not the key: tmp.name reads this field, while tmp.name() is the
         * inherited constant name, and the two lookups below differ only in that choice.
         */
        public final String name;

        private WindowType(String name) {
            this.name = name;
        }

        /**
         * Scans the constants in declaration order and returns the first whose title matches
         * ignoring case, e.g. "data log" gives datalog; no match, including a null argument, gives
         * null because equalsIgnoreCase(null) is false.
         */
        public static WindowType getWindowTypeForName(String name) {
            for (WindowType tmp : WindowType.values()) {
                if (tmp.name.equalsIgnoreCase(name)) 
                    return tmp;
            }
            return null;
        }
        /**
         * Same scan on the constant name, e.g. "SIMCONTROL" gives simcontrol; unknown or null
         * input gives null, so callers must check the result.
         */
        public static WindowType getWindowTypeForType(String type) {
            for (WindowType tmp : WindowType.values()) {
                if (tmp.name().equalsIgnoreCase(type))
                    return tmp;
            }
            return null;
        }
    }

    /**
     * Seven keys in a fixed order; every entry resolves through getWindowTypeForType.
     */
    public static final String[] SIP_FRAME_TYPES = new String[] {TYPE_STATE_MONITOR,
                                                                 TYPE_DATA_LOG,
                                                                 TYPE_COLOR_MONITOR,
                                                                 TYPE_RIG_CONTROL,
                                                                 TYPE_CALIBRATION_WIZARD,
                                                                 TYPE_DEVICE_CONFIGURATION,
                                                                 TYPE_THRESHOLD_EDITOR};

    /**
     * Maps a type key to its title ignoring case, so "simcontrol" gives "SIM Control". Keys without a
     * branch here, such as "calibtweaker", give "". A null argument throws NullPointerException on
     * the first comparison.
     */
    public static final String GET_WINDOWNAME_TO_TYPE(String tmpInternalWindowName)
    {
      String ret = "";
      // All sixteen string constants have a branch and are distinct, so branch order does not
      // change the result; only enum-only keys such as sipfirmware and simfirmwareupload fall
      // through to the empty string.
      if (tmpInternalWindowName.equalsIgnoreCase(TYPE_STATE_MONITOR))       ret =  WindowNames.WINDOW_STATE;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_DATA_LOG))       ret =  WindowNames.WINDOW_DATA_LOG;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_COLOR_MONITOR))  ret =  WindowNames.WINDOW_COLOR;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_RIG_CONTROL))    ret =  WindowNames.WINDOW_RIG;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_CALIBRATION_WIZARD)) ret =  WindowNames.WINDOW_CALIB_WIZARD;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_DEVICE_CONFIGURATION)) ret =  WindowNames.WINDOW_CONFIG;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_THRESHOLD_EDITOR)) ret =  WindowNames.WINDOW_THRESHOLD_EDITOR;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_IMGUPLOAD))        ret =  WindowNames.WINDOW_IMGUPLOAD;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_SETTINGS_COPY))    ret =  WindowNames.WINDOW_SETTINGS_COPY;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_UDP_METADATA))     ret =  WindowNames.WINDOW_UDPMETADATAVIEWER;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_SYSTEM_LOG))       ret =  WindowNames.WINDOW_SYSTEM_LOG;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_SIM_CONTROL))      ret =  WindowNames.WINDOW_SIM;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_CHASSIS_SETTINGS)) ret =  WindowNames.WINDOW_CHASSIS_SETTINGS;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_NETWORK_SETTINGS)) ret =  WindowNames.WINDOW_NETWORK_SETTINGS;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_NETWORK_SETTINGS_XPORT)) ret =  WindowNames.WINDOW_NETWORK_SETTINGS_XPORT;
      else if (tmpInternalWindowName.equalsIgnoreCase(TYPE_INTELLECAL))       ret =  WindowNames.WINDOW_INTELLECAL;
      return ret;
    }

}
