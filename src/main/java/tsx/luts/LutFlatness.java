package tsx.luts;

/**
 * Flatness LUT (.flut): offsets of rig motors over the interaxial control, header
 * "interaxial MOTOR ...".
 */
public class LutFlatness extends LutOverControl {

    public LutFlatness(boolean clip) {
        super(clip, "interaxial", "flat");
    }

    @Override
    public String getUploadText() {
        return "Flatness Lut";
    }
}
