package tsx.intelleCal.gui.helpers;

import java.util.Map;

import zennotra.tb2basics.GlobalSettings;

/**
 * What to do with the LUT files when the IntelleCal PC has them ready, as kept in the
 * [intelleCalPreferences] settings section: upload, show, or show and upload (one of the three),
 * and store as a preset.
 */
public class LutFileReadySelection {
	public static final String Upload = GlobalSettings.ATTR_INTELLECAL_LUTS_LOAD;
	public static final String Show = GlobalSettings.ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL;
	public static final String ShowAndUpload = GlobalSettings.ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL_AND_LOAD;
	public static final String StorePreset = GlobalSettings.ATTR_INTELLECAL_LUTS_STORE;
	public static final String Remember = GlobalSettings.ATTR_INTELLECAL_REMEMBER;

	/** Upload the files to the rig. */
	public final boolean upload;
	/** Open the rig control window with the files. */
	public final boolean show;
	/** Store the files as a rig control preset. */
	public final boolean storePreset;
	/** None of the above. */
	public final boolean donothing;

	public LutFileReadySelection(Map<String, String> prefs) {
		boolean both = isSet(prefs, ShowAndUpload);
		upload = both || isSet(prefs, Upload);
		show = both || isSet(prefs, Show);
		storePreset = isSet(prefs, StorePreset);
		donothing = !(upload || show || storePreset);
	}

	private static boolean isSet(Map<String, String> prefs, String key) {
		return prefs != null && Boolean.parseBoolean(prefs.get(key));
	}
}
