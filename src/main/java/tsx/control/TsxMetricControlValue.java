package tsx.control;

import tsx.calibration.TsxData;

public class TsxMetricControlValue {
    // default values
    private static final  int DEFAULT_VALUE = 0;
    private static final boolean DEFAULT_ACTIVE = true;
    private static final int DEFAULT_VELOCITY = 0;
    private static final GotoSpeedEnum DEFAULT_MODE = GotoSpeedEnum.GOTO_VELOCITY;

    private GotoSpeedEnum mode;
    private TsxData.MetricEnum type;
    private int value;
    private boolean active;
    private boolean muted;
    private int param;

    /**
     * constructor
     * @param type
     */
    public TsxMetricControlValue(TsxData.MetricEnum type) {
        // Defaults are velocity goto mode, param 0, value 0 and active.
        this(type, DEFAULT_MODE, DEFAULT_VELOCITY, DEFAULT_VALUE, DEFAULT_ACTIVE);
    }
    /**
     * constructor
     * @param type
     * @param value
     * @param active
     */
    public TsxMetricControlValue(TsxData.MetricEnum type, int value, boolean active) {
        this(type, DEFAULT_MODE, DEFAULT_VELOCITY, value, active);
    }

    /**
     * constructor
     * @param type
     * @param param
     */
    public TsxMetricControlValue(TsxData.MetricEnum type, int param) {
        // param fills the slot the other constructors fill with DEFAULT_VELOCITY.
        this(type, DEFAULT_MODE, param, DEFAULT_VALUE, DEFAULT_ACTIVE);
    }
    /**
     * constructor
     * @param type
     * @param param
     * @param value
     * @param active
     */
    public TsxMetricControlValue(TsxData.MetricEnum type, int param, int value, boolean active) {
        this(type, DEFAULT_MODE, param, value, active);
    }

    /**
     * constructor
     * @param type
     * @param mode
     * @param param
     * @param value
     * @param active
     */
    public TsxMetricControlValue(TsxData.MetricEnum type, GotoSpeedEnum mode, int param, int value, boolean active) {
        // Every other constructor ends here. muted is never set by a constructor, so it always
        // starts false.
        this.type = type;
        this.mode = mode;
        this.param = param;
        this.value = value;
        this.active = active;
    }

    public void setGotoMode(GotoSpeedEnum mode) {
        this.mode = mode;
    }

    /**
     * Get priority for object type
     * @return int
     */
    public int getPriority() {
        // Each known type maps to its own power of two (1, 2, 4, 8, 16, 32), so priorities can be
        // ORed together without clashing. Convergence and Interaxial are listed out of bit order.
        // A null type throws NullPointerException here.
        switch (type) {
            case Focus:
                return 1;
            case Iris:
                return 2;
            case Zoom:
                return 4;
            case Convergence:
                return 16;
            case Interaxial:
                return 8;
            case Iris2:
                return 32;
            default:
                // An unknown type is reported on stderr and gets 0, which sets no bit.
                System.err.println("Unknown Type in getPriority");
                return 0;
        }
    }

    /**
     * Getter
     * @return TsxData.MetricEnum
     */
    public TsxData.MetricEnum getType() {
        return type;
    }

    /**
     * Setter
     * @param type TsxData.MetricEnum
     */
    public void setType(TsxData.MetricEnum type) {
        this.type = type;
    }

    public int getGotoId() {
        // Throws NullPointerException if type was set to null.
        return type.toInt();
    }

    /**
     * Getter
     * @return boolean
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Setter
     * @param active boolean
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * getter
     * @return boolean
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * setter
     * @param muted boolean
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Getter
     * @return int
     */
    public int getValue() {
        return value;
    }

    /**
     * Setter
     * @param value int
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Getter
     * @return int
     */
    public int getParam() {
        return param;
    }

    /**
     * Setter
     * @param velocity int
     */
    public void setParam(int velocity) {
        this.param = velocity;
    }
}
