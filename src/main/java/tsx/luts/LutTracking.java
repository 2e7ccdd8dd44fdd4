package tsx.luts;

/**
 * Tracking LUT (.tlut): offsets of rig motors over the zoom control, header "zoom MOTOR ...".
 */
public class LutTracking extends LutOverControl {

    public LutTracking(boolean clip) {
        super(clip, "zoom", "track");
    }

    @Override
    public String getUploadText() {
        return "Tracking Lut";
    }
}
