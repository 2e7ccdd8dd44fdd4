/*
 * Window titles as string constants. WindowTypes.WindowType pairs most of them with enum keys,
 * GET_WINDOWNAME_TO_TYPE returns them, and FlexMenuBar builds its "Open ..." toolbar tooltips from
 * them.
 */
package zennotra.tb2basics;

public class WindowNames
{
  /**
   * getWindowTypeForName compares these titles ignoring case and takes the first enum match, so
   * titles used there should stay distinct without regard to case.
   */
  public static final String WINDOW_STATE            = "State Monitor";
  public static final String WINDOW_DATA_LOG         = "Data Log";
  public static final String WINDOW_COLOR            = "Color Control";
  public static final String WINDOW_RIG              = "Rig Control";
  public static final String WINDOW_CALIB_WIZARD     = "Calibration Wizard";
  public static final String WINDOW_CONFIG           = "Device Configuration";
  public static final String WINDOW_THRESHOLD_EDITOR = "Threshold Editor";
  public static final String WINDOW_IMGUPLOAD        = "Image Upload";
  public static final String WINDOW_FIRMWARE         = "Firmware Upload";
  public static final String WINDOW_CHASSIS_SETTINGS = "Chassis Settings";
  public static final String WINDOW_NETWORK_SETTINGS = "Network Settings";
  public static final String WINDOW_NETWORK_SETTINGS_XPORT = "Reset Device Network Settings";
  public static final String WINDOW_SIM              = "SIM Control";
  public static final String WINDOW_SIMFIRMWARE      = "SIM Firmware Upload";
  /**
   * The web, command terminal and debug terminal titles, and WINDOW_DYNAMIC_LUT_VIEWER, have no
   * WindowType constant; FlexMenuBar uses the first three only as tooltip text.
   */
  public static final String WINDOW_WEB              = "Web Interface";
  public static final String WINDOW_CNTTERM          = "Command Terminal";
  public static final String WINDOW_DBGTERM          = "Debug Terminal";
  public static final String WINDOW_UDPMETADATAVIEWER = "UDP Metadata";
  public static final String WINDOW_SETTINGS_COPY    = "Settings Copy";
  public static final String WINDOW_SYSTEM_LOG       = "System Log";
  public static final String WINDOW_CALIBRATION_TWEAKER = "Calibration Tweaker";
  public static final String WINDOW_DYNAMIC_LUT_VIEWER = "Dynamic Lut Viewer";
  public static final String WINDOW_INTELLECAL = "IntelleCal Control";

}
