package tsx.luts;

import com.j3d.generics.version.M3Version;

/**
* VersionInfo PlugIn (specific version)
* 
*/
public interface VersionInfoLutUploader {

		public final static M3Version versionNumber = new M3Version("v0.0.5");
		 public final static String versionDate="2012-05-02"; /* yyyy-mm-dd */
		 /**
		  * Built once at class init as version, " - ", then date.
		  */
		 public final static String versionText=versionNumber+" - "+versionDate; /* recommended format */
		 
} // end interface
