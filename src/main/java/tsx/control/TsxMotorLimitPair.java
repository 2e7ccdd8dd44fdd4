package tsx.control;

import com.j3d.generics.utils.Utils;

/** Class used to take two motor values and adjust them if they violate certain values */
public class TsxMotorLimitPair {
    /**
     * MAXIMUM_SLOPE bounds each motor by a band that depends on the other's position.
     * HEIGHT_PITCH_COLLISION keeps the larger position at or below hpFactor times the smaller plus
     * hpOffset.
     */
    public enum LimitMode {MAXIMUM_SLOPE, HEIGHT_PITCH_COLLISION};
    private TsxMotorValue motorA;
    private TsxMotorValue motorB;
    private int abLimitLow;
    private int abLimitHigh;
    private int baLimitLow;
    private int baLimitHigh;
    private double hpFactor;
    private double hpOffset;
    private LimitMode limitMode;
    private static final double DEFAULT_FACTOR = 6.333333;
    private static final double DEFAULT_OFFSET = 8232.665964;

    /** Instantiates a new object. This constructor uses the H/P limits, and default certain other members */
    public TsxMotorLimitPair(TsxMotorValue motorA, TsxMotorValue motorB) {
        limitMode = LimitMode.HEIGHT_PITCH_COLLISION;
        // The ab/ba limits are read only in MAXIMUM_SLOPE mode. Here they are filled from the
        // motors' own ranges and matter only if setLimitMode later switches modes.
        initMembers(motorA, motorB, motorB.getMaxValue(), motorB.getMinValue(), motorA.getMaxValue(), motorA.getMinValue(), DEFAULT_FACTOR, DEFAULT_OFFSET);
    }

    /** Instantiates a new object. This constructor uses the H/P limits, takes H/P factor, and defaults certain other members */
    public TsxMotorLimitPair(TsxMotorValue motorA, TsxMotorValue motorB, double hpFactor, double hpOffset) {
        limitMode = LimitMode.HEIGHT_PITCH_COLLISION;
        initMembers(motorA, motorB, motorB.getMaxValue(), motorB.getMinValue(), motorA.getMaxValue(), motorA.getMinValue(), hpFactor, hpOffset);
    }

    /** Instantiates a new object. This constructor takes one symmetric limit applied to both motors' ranges, so it uses maximum slope mode */
    public TsxMotorLimitPair(TsxMotorValue motorA, TsxMotorValue motorB, int symmLimit) {
        limitMode = LimitMode.MAXIMUM_SLOPE;
        // Example: with both motors on 0..65535 and symmLimit 1000, abLimitLow and baLimitLow
        // become 1000, and abLimitHigh and baLimitHigh become 64535.
        initMembers(motorA, motorB, motorB.getMinValue() + symmLimit, motorB.getMaxValue() - symmLimit, motorA.getMinValue() + symmLimit, motorA.getMaxValue() - symmLimit, DEFAULT_FACTOR, DEFAULT_OFFSET);
    }

    /** Instantiates a new object. This constructor takes motor boundary limits based relative to each other, so it uses maximum slope mode */
    public TsxMotorLimitPair(TsxMotorValue motorA, TsxMotorValue motorB, int abLimitLow, int abLimitHigh, int baLimitLow, int baLimitHigh) {
        limitMode = LimitMode.MAXIMUM_SLOPE;
        initMembers(motorA, motorB, abLimitLow, abLimitHigh, baLimitLow, baLimitHigh, DEFAULT_FACTOR, DEFAULT_OFFSET);
    }

    /** Initialization method used by the various constructors */
    private void initMembers(TsxMotorValue motorA, TsxMotorValue motorB, int abLimitLow, int abLimitHigh, int baLimitLow, int baLimitHigh, double hpFactor, double hpOffset) {
        // Stores the references unchecked, but the limit and test methods read both motors, so
        // neither may be null.
        this.motorA = motorA;
        this.motorB = motorB;
        this.hpFactor = hpFactor;
        this.hpOffset = hpOffset;
        this.abLimitLow = abLimitLow;
        this.abLimitHigh = abLimitHigh;
        this.baLimitLow = baLimitLow;
        this.baLimitHigh = baLimitHigh;
    }
    
    /** Getter method for limitMode */
    public LimitMode getLimitMode() {
        return limitMode;
    }
    
    /** Setter method for limitMode */
    public void setLimitMode(LimitMode limitMode) {
        this.limitMode = limitMode;
    }

    /** Getter method for abLimitHigh */
    public int getAbLimitHigh() {
        return abLimitHigh;
    }

    /** Setter method for abLimitHigh */
    public void setAbLimitHigh(int abLimitHigh) {
        this.abLimitHigh = abLimitHigh;
    }

    /** Getter method for abLimitLow */
    public int getAbLimitLow() {
        return abLimitLow;
    }

    /** Setter method for abLimitLow */
    public void setAbLimitLow(int abLimitLow) {
        this.abLimitLow = abLimitLow;
    }

    /** Getter method for baLimitHigh */
    public int getBaLimitHigh() {
        return baLimitHigh;
    }

    /** Setter method for baLimitHigh */
    public void setBaLimitHigh(int baLimitHigh) {
        this.baLimitHigh = baLimitHigh;
    }

    /** Getter method for baLimitLow */
    public int getBaLimitLow() {
        return baLimitLow;
    }

    /** Setter method for baLimitLow */
    public void setBaLimitLow(int baLimitLow) {
        this.baLimitLow = baLimitLow;
    }

    /** Getter method for hpFactor */
    public double getHpFactor() {
        return hpFactor;
    }

    /** Setter method for hpFactor */
    public void setHpFactor(double hpFactor) {
        // A factor of zero or less is ignored and the old factor kept, since limitHPCollision
        // divides by hpFactor.
        if (hpFactor > 0) this.hpFactor = hpFactor;
    }

    /** Getter method for hpOffset */
    public double getHpOffset() {
        return hpOffset;
    }

    /** Setter method for hpOffset */
    public void setHpOffset(double hpOffset) {
        // A negative offset is ignored and the previous offset kept.
        if (hpOffset >= 0) this.hpOffset = hpOffset;
    }

    /** Getter method for motorA */
    public TsxMotorValue getMotorA() {
        return motorA;
    }

    /** Setter method for motorA */
    public void setMotorA(TsxMotorValue motorA) {
        this.motorA = motorA;
    }

    /** Getter method for motorB */
    public TsxMotorValue getMotorB() {
        return motorB;
    }

    /** Setter method for motorB */
    public void setMotorB(TsxMotorValue motorB) {
        this.motorB = motorB;
    }

    /** This method tests to see if a potential A/B position is allowed */
    public boolean isInvalidPair(int aPos, int bPos) {
        boolean result = false;
        // Any mode other than MAXIMUM_SLOPE uses the H/P rule, and a null mode throws a
        // NullPointerException at the switch; limitA and limitB behave the same way.
        switch(limitMode) {
            case MAXIMUM_SLOPE:
                result = isInvalidSlope(aPos, bPos);
                break;
            default:
                result = isInvalidHP(aPos, bPos);
                break;
        }
        return result;
    }

    /** Takes the current B value to determine if motor A should be brought into acceptible ranges */
    public boolean limitA() {
        boolean result = false;
        switch(limitMode) {
            case MAXIMUM_SLOPE:
                // B stays fixed and A is moved, so the ba limits are passed as the
                // fixed-to-variable pair and the ab limits as the reverse.
                result = limitMaxSlope(motorB, motorA, baLimitLow, baLimitHigh, abLimitLow, abLimitHigh);
                break;
            default:
                result = limitHPCollision(motorB, motorA);
                break;
        }
        return result;
    }

    /** Takes the current A value to determine if motor B should be brought into acceptible ranges */
    public boolean limitB() {
        boolean result = false;
        switch(limitMode) {
            case MAXIMUM_SLOPE:
                result = limitMaxSlope(motorA, motorB, abLimitLow, abLimitHigh, baLimitLow, baLimitHigh);
                break;
            default:
                result = limitHPCollision(motorA, motorB);
                break;
        }
        return result;
    }

    /** This method does the HP collision avoidance algorithm */
    private boolean limitHPCollision(TsxMotorValue fixedMotor, TsxMotorValue variableMotor) {
        // aPos and bPos hold the fixed and variable values, whichever motors those are. The fixed
        // motor is never moved. The result is true when a correction was requested, even though
        // setVal may still clip it into the variable motor's range.
        int aPos = fixedMotor.getVal();
        int bPos = variableMotor.getVal();
        boolean result = false;
        int min = Math.min(aPos, bPos);
        int max = Math.max(aPos, bPos);
        // Example with the default factor and offset: a smaller position of 1000 allows up to
        // (int)(6333.333 + 8232.666) = 14565.
        int maxAllowed = (int) (hpFactor * min + hpOffset);
        if (max > maxAllowed) {
            result = true;
            // If the variable motor holds the smaller value, it is raised by inverting the rule,
            // rounded up so the pair leaves the collision; otherwise it is lowered to the bound.
            // Equal values take the first branch.
            if (bPos == min) variableMotor.setVal((int) Math.ceil((max - hpOffset) / hpFactor));
            else variableMotor.setVal((int) (hpFactor * min + hpOffset));
        }
        return result;
    }

    /** This method tests a potential A/B position against the HP collision limit */
    private boolean isInvalidHP(int aPos, int bPos) {
        // Same rule as limitHPCollision without moving anything. It is symmetric, so swapping aPos
        // and bPos gives the same answer.
        boolean result = false;
        int min = Math.min(aPos, bPos);
        int max = Math.max(aPos, bPos);
        int maxAllowed = (int) (hpFactor * min + hpOffset);
        if (max > maxAllowed) result = true;
        return result;
    }
    
    /** This method clips the variable motor into the range allowed by the fixed motor's current position */
    private boolean limitMaxSlope(TsxMotorValue fixedMotor, TsxMotorValue variableMotor, int fvLow, int fvHigh, int vfLow, int vfHigh) {
        // Once the fixed motor passes vfLow, the variable motor gets a lower bound running from
        // its own minimum at vfLow to fvHigh at the fixed maximum. Below vfHigh it gets an upper
        // bound running from fvLow at the fixed minimum to its own maximum at vfHigh.
        int s1 = fixedMotor.getVal();
        int v2 = variableMotor.getVal();
        boolean result = false;
        if (s1 > vfLow) {
            int minV2 = Utils.interpolateLinear(s1, vfLow, fixedMotor.getMaxValue(), variableMotor.getMinValue(), fvHigh);
            if (v2 < minV2) {
                result = true;
                variableMotor.setVal(minV2);
            }
        }
        // Both checks compare the original v2. If both bounds are crossed, the upper bound,
        // applied last, is what remains.
        if (s1 < vfHigh) {
            int maxV2 = Utils.interpolateLinear(s1, fixedMotor.getMinValue(), vfHigh, fvLow, variableMotor.getMaxValue());
            if (v2 > maxV2) {
                result = true;
                variableMotor.setVal(maxV2);
            }
        }
        return result;
    }
    
    /** This method tests a potential A/B position against the maximum slope limits */
    private boolean isInvalidSlope(int aPos, int bPos) {
        // Mirrors limitB: A is treated as fixed and only B is tested against the band. Nothing is
        // moved.
        boolean result = false;
        if (aPos > baLimitLow) {
            int minB = Utils.interpolateLinear(aPos, baLimitLow, motorA.getMaxValue(), motorB.getMinValue(), abLimitHigh);
            if (bPos < minB) result = true;
        }
        if (aPos < baLimitHigh) {
            int maxB = Utils.interpolateLinear(aPos, motorA.getMinValue(), baLimitHigh, abLimitLow, motorB.getMaxValue());
            if (bPos > maxB) result = true;
        }
        return result;
    }
}
