package zennotra.tb2basics;

import com.j3d.generics.version.M3Version;

/** Contains latest version/branch information. */
public interface VersionInfo {


    /** The branch name. */
    public static final String branch = "";
    /** The current version number with supportive information */
    public static final M3Version versionNumber = new M3Version("v3.1.151 " + GlobalSettings.getExperimentalFeatureString()
                                                                + (GlobalSettings.isDeveloperMode() ? " <DEVELOPER MODE>" : "")
                                                                + (GlobalSettings.isManufacturingMode() ? " <MANUFACTURING>" : ""));
    /** Date of the current release */
    public static final String versionDate = "2012-04-19";
    /** Complete version information string */
    public static final String versionText = "" + versionNumber + " - " + versionDate;

}
