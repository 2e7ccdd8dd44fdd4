package tsx.intelleCal.gui.helpers;

import java.util.Map;

/**
 * What to do with the LUT files when the IntelleCal PC has them ready, as kept in the
 * [intelleCalPreferences] settings section.
 */
public class LutFileReadySelection {
	public static final String Upload = "upload";
	public static final String Show = "show";
	public static final String StorePreset = "storepreset";
	public static final String Remember = "remember";

	/** Upload the files to the rig. */
	public final boolean upload;
	/** Open the rig control window with the files. */
	public final boolean show;
	/** Store the files as a rig control preset. */
	public final boolean storePreset;
	/** None of the above. */
	public final boolean donothing;

	public LutFileReadySelection(Map<String, String> prefs) {
		upload = isSet(prefs, Upload);
		show = isSet(prefs, Show);
		storePreset = isSet(prefs, StorePreset);
		donothing = !(upload || show || storePreset);
	}

	private static boolean isSet(Map<String, String> prefs, String key) {
		return prefs != null && Boolean.parseBoolean(prefs.get(key));
	}
}
