/*
 * Keeps the motor values of a two-eye rig, keyed by a rail name joined to an eye name, and tells
 * Observable observers whenever values, links, active flags or the flags byte change. applyRigData
 * replaces the motor map and the limit pairs, keeps the values of motors whose keys survive, and
 * recomputes the scalers that convert between Front3D/Back3D counts and a combined vergence.
 * setVal moves the other eye by the same offset when its rail is linked, then lets limit pairs
 * constrain related motors. Baseline, vergence, height and pitch helpers are built on top of the
 * per-motor setters.
 */
package tsx.control;

import static tsx.calibration.TsxData.MotorTypeEnum.LEFT;
import static tsx.calibration.TsxData.MotorTypeEnum.RIGHT;

import com.j3d.generics.utils.HeightPitch;
import com.j3d.generics.utils.Utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;

import tsx.calibration.TsxData;
import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxData.MotorTypeEnum;
import tsx.calibration.TsxRigData;

// Represents the TSX rig.
public class TsxMotorControl extends Observable {

	public static final String PROP_MOTOR = "motor";
	
	/**
	 * Every motor key is a rail's toString() followed by one of these eye strings; all lookups in
	 * this class build keys the same way.
	 */
	public static final String LEFT_EYE = TsxData.MotorTypeEnum.LEFT.toString();
	public static final String RIGHT_EYE = TsxData.MotorTypeEnum.RIGHT.toString();

	/**
	 * Returned by the getters when a key has no motor, and used as both range bounds for a missing
	 * motor in the tryToSet helpers, so a missing eye only accepts 0.
	 */
	private static final int EMPTY_MOTOR_VAL = 0;
	private static final boolean EMPTY_MOTOR_INV = false;

	/**
	 * Result codes of tryToSetBaseline and tryToSetVergence; only OK means motors were written.
	 */
	private static int BASEVERG_OK = 0;
	private static int BASEVERG_INVALID = 1;
	
	private static final int DEFAULT_TWEAK_OFFSET = 0;
	/**
	 * Full signed 16-bit range given to every motor created in tweak mode.
	 */
	private static final int MIN_TWEAK_OFFSET = -32768;
	private static final int MAX_TWEAK_OFFSET = 32767;

	/**
	 * The vergence scaler of the eye whose Back3D motor has more metric units per count; the other
	 * eye's scaler is raised so both eyes move the same metric distance per vergence unit.
	 */
	private static final double MAX_VERG_SCALER = 0.60;

    PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private TsxFlags tsxFlags;
    
	private Map<String, TsxMotorValue> motors;
	
	/**
	 * Per rail name: true makes setVal shift the other eye by the same offset.
	 */
	private Map<String, Boolean> links;
	
	/**
	 * Per rail name; setActive mirrors each flag onto that rail's motors.
	 */
	private Map<String, Boolean> active;

	/**
	 * Replaced by applyRigData; applyLimits walks it after each write.
	 */
	private List<TsxMotorLimitPair> limits;	// pairs of motors that limit each other

	/**
	 * Back3D counts per vergence unit for each eye; 0 when that eye's Back3D motor is missing,
	 * which makes getVergence ignore the eye.
	 */
	private double rVergScaler = MAX_VERG_SCALER;
	private double lVergScaler = MAX_VERG_SCALER;

	/**
	 * Ratio of Front3D to Back3D metric units per count, used to express a Front3D value in Back3D
	 * counts; kept at its previous value when either motor of the eye is missing.
	 */
	private double lBackScaler = 1;
	private double rBackScaler = 1;

	// Constructors
	public TsxMotorControl(boolean tweak) {
		motors = new HashMap<String, TsxMotorValue>();
		limits = new Vector<TsxMotorLimitPair>();
		links = new HashMap<String, Boolean>();
		active = new HashMap<String, Boolean>();
		// In tweak mode every rail and eye gets a motor at 0; otherwise the map stays empty until
		// applyRigData supplies one.
		if (tweak) {
			for (MotorEnum m : TsxData.MotorEnum.values()) {
				TsxMotorValue left = new TsxMotorValue(EMPTY_MOTOR_VAL, MIN_TWEAK_OFFSET, MAX_TWEAK_OFFSET, true);
				TsxMotorValue right = new TsxMotorValue(EMPTY_MOTOR_VAL, MIN_TWEAK_OFFSET, MAX_TWEAK_OFFSET, true);
				left.setId(new MotorIdentifier(m + LEFT_EYE));
				right.setId(new MotorIdentifier(m + RIGHT_EYE));
				motors.put(m + LEFT_EYE, left);
				motors.put(m + RIGHT_EYE, right);
			}
		}
		
		tsxFlags = new TsxFlags();
		
		// Each rail needs an entry, because isLink, setLink, isActive, setActive and setVal unbox
		// these values and would throw on a missing key.
		for (MotorEnum m : TsxData.MotorEnum.values()) {
			links.put(m.toString(), false);
			active.put(m.toString(), false);
		}
	}

	/**
	 * Called with the new data when the rig data has been modified.
	 */
	public void applyRigData(TsxRigData data) {
		// The old map is kept only so values can be carried across to motors with the same key.
		Map<String, TsxMotorValue> oldmotors = motors;
		motors = data.getMotors();
        limits = data.getLimits();

		for (String key : motors.keySet()) {
			TsxMotorValue newMotor = motors.get(key);
			TsxMotorValue oldMotor = oldmotors.get(key);
            
            // Copy motor values, so that they keep their old value
            if (oldMotor != null && newMotor != null) {
                newMotor.setVal(oldMotor.getVal());
                // Limits are re-applied after restoring a value, since the new limit pairs may not
                // allow it.
                applyLimits(newMotor);
            }
		}
		
		// The scalers depend on the new motors' ranges, so they must be recomputed before
		// observers read vergence.
		recalcScaling();
		
		setChanged();
		notifyObservers();
	}
	
	/** 
	 * Called with the new configuration. Does nothing.
	 */
	public void applyConfiguration(TsxConfigControl config) {
	}
	
	/**
	 * Derives each scaler from the metric span divided by the count span of the motors. Example:
	 * left Back3D 2 metric per count and right 1 gives lVergScaler 0.6 and rVergScaler 1.2, so one
	 * vergence unit moves both eyes 1.2 metric. When both Back3D motors are missing both vergence
	 * scalers become 0; infinite metric bounds or a thrown exception fall back to the defaults.
	 */
	private void recalcScaling() {
		TsxMotorValue brl = motors.get(MotorEnum.Back3D + LEFT_EYE);
		TsxMotorValue brr = motors.get(MotorEnum.Back3D + RIGHT_EYE);
		TsxMotorValue frl = motors.get(MotorEnum.Front3D + LEFT_EYE);
		TsxMotorValue frr = motors.get(MotorEnum.Front3D + RIGHT_EYE);

		if (brl == null) {
			lVergScaler = 0;
			if (brr != null) {
				rVergScaler = MAX_VERG_SCALER;
			}
		}

		if (brr == null) {
			rVergScaler = 0;
			if (brl != null) {
				lVergScaler = MAX_VERG_SCALER;
			}
		}

		if (brr != null && brl != null) {
			try {
				if (Double.isInfinite(brr.getMaxMetricValue()) || Double.isInfinite(brr.getMinMetricValue())
						|| Double.isInfinite(brl.getMaxMetricValue()) || Double.isInfinite(brl.getMinMetricValue())) {
					lVergScaler = MAX_VERG_SCALER;
					rVergScaler = MAX_VERG_SCALER;
				} else {
					double trR = (brr.getMaxMetricValue() - brr.getMinMetricValue()) / (brr.getMaxValue() - brr.getMinValue());
					double trL = (brl.getMaxMetricValue() - brl.getMinMetricValue()) / (brl.getMaxValue() - brl.getMinValue());
					if (trL > trR) {
						lVergScaler = MAX_VERG_SCALER;
						rVergScaler = MAX_VERG_SCALER * trL / trR;
					} else {
						rVergScaler = MAX_VERG_SCALER;
						lVergScaler = MAX_VERG_SCALER * trR / trL;
					}
				}
			} catch (Exception e) {
				lVergScaler = MAX_VERG_SCALER;
				rVergScaler = MAX_VERG_SCALER;
			}
		}

		if (brr != null && frr != null) {
			try {
				if (Double.isInfinite(brr.getMaxMetricValue()) || Double.isInfinite(brr.getMinMetricValue())
						|| Double.isInfinite(frr.getMaxMetricValue()) || Double.isInfinite(frr.getMinMetricValue())) {
					rBackScaler = 1;
				} else {
					// Example: back 1 and front 0.5 metric per count give rBackScaler 0.5, so 100
					// front counts equal 50 back counts.
					double trB = (brr.getMaxMetricValue() - brr.getMinMetricValue()) / (brr.getMaxValue() - brr.getMinValue());
					double trF = (frr.getMaxMetricValue() - frr.getMinMetricValue()) / (frr.getMaxValue() - frr.getMinValue());
					rBackScaler = trF / trB;
				}
			} catch (Exception e) {
				rBackScaler = 1;
			}
		}

		if (brl != null && frl != null) {
			try {
				if (Double.isInfinite(brl.getMaxMetricValue()) || Double.isInfinite(brl.getMinMetricValue())
						|| Double.isInfinite(frl.getMaxMetricValue()) || Double.isInfinite(frl.getMinMetricValue())) {
					lBackScaler = 1;
				} else {
					double trB = (brl.getMaxMetricValue() - brl.getMinMetricValue()) / (brl.getMaxValue() - brl.getMinValue());
					double trF = (frl.getMaxMetricValue() - frl.getMinMetricValue()) / (frl.getMaxValue() - frl.getMinValue());
					lBackScaler = trF / trB;
				}
			} catch (Exception e) {
				lBackScaler = 1;
			}
		}
	}
	
    /**
     * A missing key makes the lookup throw NullPointerException, which is turned into
     * EMPTY_MOTOR_VAL.
     */
    public int getVal(String key) {
        try {
            return motors.get(key).getVal();
        } catch (NullPointerException npe) {
            return EMPTY_MOTOR_VAL;
        }
    }
    
	public int getVal(MotorIdentifier id) {
		return getVal(id.getName());
	}
	
	public int getVal(MotorEnum rail, MotorTypeEnum eye) {
		return getVal(MotorIdentifier.getDefaultName(rail, eye));
	}
	
	public int getValLeft(MotorEnum m) {
		return getVal(m + LEFT_EYE);
	}	

	public int getValRight(MotorEnum m) {
		return getVal(m + RIGHT_EYE);
	}	
	
	public TsxMotorValue getMotor(String key) {
	    return motors.get(key);
	}
	
	public TsxMotorValue getMotorLeft(MotorEnum m) {
		return getMotor(m + LEFT_EYE);
	}
	
	public TsxMotorValue getMotorRight(MotorEnum m) {
        return getMotor(m + RIGHT_EYE);
	}

    /**
     * Same lookup and fallback as getVal(String).
     */
    public int getMotorVal(String key) {
        try {
            return motors.get(key).getVal();
        } catch (NullPointerException npe) {
            return EMPTY_MOTOR_VAL;
        }
    }
    
	public int getMotorValLeft(MotorEnum m) {
		return getMotorVal(m + LEFT_EYE);
	}
	
	public int getMotorValRight(MotorEnum m) {
		return getMotorVal(m + RIGHT_EYE);
	}


	public void setVal(MotorIdentifier id, int val) {
		setVal(id.getRail(), id.getEye(), val);
	}
	
	public void setVal(String name, int val) {
		setVal(new MotorIdentifier(name), val);
	}
	
	public void setVal(MotorEnum m, MotorTypeEnum eye, int val) {
		setVal(m,eye,val,false);
	}

	/**
	 * Does nothing when the motor is missing, or when the value is unchanged and forceChanged is
	 * false. Observers receive the changed motor object. With a link the other eye moves by the
	 * same offset: left 100 set to 130 moves a linked right 50 to 80. Limits are then applied to
	 * both motors; a null pair is ignored there.
	 */
	public void setVal(MotorEnum m, MotorTypeEnum eye, int val, boolean forceChanged) {
		TsxMotorValue mval = motors.get(m.toString() + eye.toString());
		TsxMotorValue pair = motors.get(m.toString() + eye.getOther().toString());

		// FIXME: need to check range of pairs
		if (mval == null) {
			return;
		}
		if (mval.getVal() == val && !forceChanged) {
			return;
		}
		int offset = val - mval.getVal();
		mval.setVal(val);
		setChanged();
		notifyObservers(mval);
		
		if (links.get(m.toString()) && pair != null) {
			pair.setVal(pair.getVal() + offset);
			setChanged();
			notifyObservers(pair);
		}
		applyLimits(mval);
		applyLimits(pair);
	}

	public void setValLeft(MotorEnum m, int val) {
		setVal(m, LEFT, val,false);
	}	

	public void setValLeft(MotorEnum m, int val, boolean forceChanged) {
		setVal(m, LEFT, val, forceChanged);
		
	}	

	public void setValRight(MotorEnum m, int val) {
		setVal(m, RIGHT, val,false);
	}	

	public void setValRight(MotorEnum m, int val, boolean forceChanged) {
        setVal(m, RIGHT, val, forceChanged);
    }   

	public boolean isLink(MotorEnum m) {
		return links.get(m.toString()).booleanValue();
	}
	
	/**
	 * Observers are notified only when the flag actually changes.
	 */
	public void setLink(MotorEnum m, boolean link) {
		if (links.get(m.toString()).booleanValue() != link) {
			links.put(m.toString(), link);
			setChanged();
			notifyObservers();
		}
	}
	

    private void setMotorActive(MotorEnum motor, boolean active) {
        TsxMotorValue mvl = motors.get(motor + LEFT_EYE);
        TsxMotorValue mvr = motors.get(motor + RIGHT_EYE);
        
        if (mvl != null) {
            mvl.setActive(active);
        }
        
        if (mvr != null) {
            mvr.setActive(active);
        }       
    }

	/**
	 * Observers receive the rail's left motor, the right one if left is missing, or null when the
	 * rail has no motors.
	 */
	public void setActive(MotorEnum m, boolean act) {
		if (active.get(m.toString()).booleanValue() != act) {
		    TsxMotorValue mv = this.getMotor(m + LEFT_EYE);
		    if (null == mv) {
		        mv = this.getMotor(m + RIGHT_EYE);
		    }

			active.put(m.toString(), act);
            setMotorActive(m, act);
			setChanged();
			notifyObservers(mv);
		}
	}	

	public boolean isActive(MotorEnum m) {
		return active.get(m.toString()).booleanValue();
	}	
	
	/**
	 * The query reads Front3D only, while the setter switches both Front3D and Back3D.
	 */
	public boolean isCvIoActive() {
		return this.isActive(MotorEnum.Front3D);
	}

	public void setCvIoActive(boolean cvioActive) {
		this.setActive(MotorEnum.Front3D, cvioActive);
		this.setActive(MotorEnum.Back3D, cvioActive);
	}

	public boolean isFocusActive() {
		return this.isActive(MotorEnum.Focus);
	}

	public void setFocusActive(boolean focusActive) {
		this.setActive(MotorEnum.Focus, focusActive);
	}

	/**
	 * True when either HP rail is active.
	 */
	public boolean isHpActive() {
		return this.isActive(MotorEnum.BackHP) || this.isActive(MotorEnum.FrontHP);
	}

	public void setHpActive(boolean hpActive) {
		this.setActive(MotorEnum.BackHP, hpActive);
		this.setActive(MotorEnum.FrontHP, hpActive);
	}

	public boolean isIrisActive() {
		return this.isActive(MotorEnum.Iris);
	}

	public void setIrisActive(boolean irisActive) {
		this.setActive(MotorEnum.Iris, irisActive);
	}
	
	public boolean isZoomActive() {
		return this.isActive(MotorEnum.Zoom);
	}

	public void setZoomActive(boolean zoomActive) {
		this.setActive(MotorEnum.Zoom, zoomActive);
	}

    /**
     * Writes 0 directly, so links and limit pairs are not applied; one notification without an
     * argument follows.
     */
    public void resetAll() {
        for (TsxMotorValue motor : motors.values()) {
            motor.setVal(0);
        }
        setChanged();
        notifyObservers();
    }


	public TsxFlags getTsxFlags() {
		return tsxFlags;
	}

	public void setTsxFlags(TsxFlags val) {
	    // Compared by reference, so passing the current object does not notify.
	    if (tsxFlags != val) {
	        tsxFlags = val;
	        setChanged();
	        notifyObservers();
	    }
	}


	/**
	 * Holds a control byte; changing it notifies the enclosing control's observers with no
	 * argument.
	 */
	public class TsxFlags {

		private byte Ctl_Flags1 = 0;
		
		public byte getCtl_Flags1() {
			return Ctl_Flags1;
		}

		public void setCtl_Flags1(byte val) {
			if (Ctl_Flags1 != val) {
				Ctl_Flags1 = val;
				TsxMotorControl.this.setChanged();
				TsxMotorControl.this.notifyObservers();
			}
		}
	}

	
	
	//
	// Helper methods
	//

	// vergence conversions
    public void setVergence(int val) {
    	// tryToSetVergence may refuse an out-of-range value, yet observers are still notified.
    	if (val != getVergence()) {
        	tryToSetVergence(val);
            setChanged();
            notifyObservers();
    	}
    }

    public int getVergence() {
    	double vergL;
    	double vergR;
    	
    	if (lVergScaler > 0) {
    		// Inverse of tryToSetVergence: the front value, mapped to back counts, is subtracted
    		// from the back value, and the result is divided by the eye's scaler. A missing motor
    		// reads as EMPTY_MOTOR_VAL.
    		vergL = (getValLeft(MotorEnum.Back3D) - getValLeft(MotorEnum.Front3D) * lBackScaler) / lVergScaler;
    	} else {
    		vergL = 0;
    	}
    	if (rVergScaler > 0) {
    		vergR = (getValRight(MotorEnum.Back3D) - getValRight(MotorEnum.Front3D) * rBackScaler) / rVergScaler;
    	} else {
    		vergR = 0;
    	}
    	
    	// The two eyes' results are summed and truncated. Example: left back 70, front 100,
    	// lBackScaler 0.4, lVergScaler 0.6 gives (70 - 40) / 0.6 = 50; with the same on the right
    	// the vergence is 100.
    	return (int) (vergL + vergR);
    }

    public void setBaseline(int val) {
    	// Vergence is read before the fronts move and written again afterwards, so the Back3D
    	// motors follow the new baseline while keeping the same vergence. A rejected baseline
    	// leaves all motors unchanged, but observers are still notified.
    	if (val != getBaseline()) {
    		int verg = getVergence();
    		if (BASEVERG_OK == tryToSetBaseline(val)) {
    			tryToSetVergence(verg);
    		}
            setChanged();
            notifyObservers();
    	}
    }

    public int getBaseline() {
    	// With both motors the average uses integer division: 101 and 100 give 100. With none the
    	// baseline is 0.
    	TsxMotorValue frr = motors.get(MotorEnum.Front3D + RIGHT_EYE);
    	TsxMotorValue frl = motors.get(MotorEnum.Front3D + LEFT_EYE);
    	if (frr != null && frl != null) {
    		return (frr.getVal() + frl.getVal()) / 2;
    	} else if (frl != null) {
    		return frl.getVal();
    	} else if (frr != null) {
    		return frr.getVal();
    	} else {
        	return 0;
    	}
    }
    
    // height and pitch methods
	public void setHeightLeft(int val) {
		setHeight(val, motors.get(MotorEnum.FrontHP + LEFT_EYE), motors.get(MotorEnum.BackHP + LEFT_EYE), LEFT_EYE);
	}

	public void setHeightRight(int val) {
		setHeight(val, motors.get(MotorEnum.FrontHP + RIGHT_EYE), motors.get(MotorEnum.BackHP + RIGHT_EYE), RIGHT_EYE);
	}
	
    public int getHeightLeft() {
        return HeightPitch.fb2h(getValLeft(MotorEnum.FrontHP), getValLeft(MotorEnum.BackHP));
    }
    
    public int getHeightRight() {
        return HeightPitch.fb2h(getValRight(MotorEnum.FrontHP), getValRight(MotorEnum.BackHP));
    }

	public void setPitchLeft(int val) {
		setPitch(val, motors.get(MotorEnum.FrontHP + LEFT_EYE), motors.get(MotorEnum.BackHP + LEFT_EYE), LEFT_EYE);
	}

	public void setPitchRight(int val) {
		setPitch(val, motors.get(MotorEnum.FrontHP + RIGHT_EYE), motors.get(MotorEnum.BackHP + RIGHT_EYE), RIGHT_EYE);
	}
	
    public int getPitchLeft() {
        return HeightPitch.fb2p(getValLeft(MotorEnum.FrontHP), getValLeft(MotorEnum.BackHP));
    }
    
    public int getPitchRight() {
        return HeightPitch.fb2p(getValRight(MotorEnum.FrontHP), getValRight(MotorEnum.BackHP));
    }


  /**
   * Left comes before right; a missing eye is left out, so the result holds 0 to 2 motors.
   */
  public Vector<TsxMotorValue> getMotors(MotorEnum motorPair) {
    Vector<TsxMotorValue> result = new Vector<TsxMotorValue>();
    TsxMotorValue mvl = motors.get(motorPair + LEFT_EYE);
    TsxMotorValue mvr = motors.get(motorPair + RIGHT_EYE);

    if (mvl != null) {
      result.add(mvl);
    }
    if (mvr != null) {
      result.add(mvr);
    }

    return result;
  }

  public Vector<TsxMotorValue> getAllMotors() {
    Vector<TsxMotorValue> result = new Vector<TsxMotorValue>();
    // Order follows the HashMap's iteration and is not fixed.
    result.addAll(motors.values());
    return result;
  }

  public void setChanged() {
    // Widens the inherited protected method to public.
    super.setChanged();
  }

  // Property Listeners

	public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Every listener is registered under PROP_MOTOR only.
        pcs.addPropertyChangeListener(PROP_MOTOR, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(PROP_MOTOR, listener);
    }
    
    public PropertyChangeListener[] getPropertyChangeListeners() {
        return pcs.getPropertyChangeListeners(PROP_MOTOR);
    }
    
    public boolean hasListeners() {
        return pcs.hasListeners(PROP_MOTOR);
    }
    

    
    //
    // private helper methods
    //
	private void setHeight(int val, TsxMotorValue front, TsxMotorValue back, String eye) {
		if (front == null || back == null) {
			return;
		}
		int f = front.getVal();
		int b = back.getVal();
		int fmin = front.getMinValue();
		int fmax = front.getMaxValue();
		int h = HeightPitch.fb2h(f, b);
		int p = HeightPitch.fb2p(f, b);
		if (val == h) return;
		h = Utils.clip(val, HeightPitch.hmin(p, fmin, fmax), HeightPitch.hmax(p, fmin, fmax));
		int newFront = HeightPitch.hp2f(h, p);
		int newBack = HeightPitch.hp2b(h, p);
		
		if (val != h || f != newFront || b != newBack) {
			front.setVal(newFront);
			back.setVal(newBack);
			setChanged();
	    	notifyObservers(front);
	    	setChanged();
	    	notifyObservers(back);
		}
	}

	/**
	 * Mirrors setHeight: height is held and only pitch is clipped and applied.
	 */
	private void setPitch(int val, TsxMotorValue front, TsxMotorValue back, String eye) {
		if (front == null || back == null) {
			return;
		}
		int f = front.getVal();
		int b = back.getVal();
		int fmin = front.getMinValue();
		int fmax = front.getMaxValue();
		int h = HeightPitch.fb2h(f, b);
		int p = HeightPitch.fb2p(f, b);
		if (val == p) return;
		p = Utils.clip(val, HeightPitch.pmin(h, fmin, fmax), HeightPitch.pmax(h, fmin, fmax));
		int newFront = HeightPitch.hp2f(h, p);
		int newBack = HeightPitch.hp2b(h, p);
		
		if (val != p || f != newFront || b != newBack) {
			front.setVal(newFront);
			back.setVal(newBack);
			setChanged();
	    	notifyObservers(front);
	    	setChanged();
	    	notifyObservers(back);
		}
	}

	/**
	 * Every existing Front3D motor is set to val. A missing motor's bounds are both 0, so its
	 * share of 0 passes the check. All values are checked before any write, so a rejection leaves
	 * both motors unchanged.
	 */
	private int tryToSetBaseline(int val) {
		int valL;
		int valR;

		TsxMotorValue frr = motors.get(MotorEnum.Front3D + RIGHT_EYE);

		TsxMotorValue frl = motors.get(MotorEnum.Front3D + LEFT_EYE);

    	int maxL;
    	int minL;
    	int maxR;
    	int minR;
    	maxL = frl != null? frl.getMaxValue() : EMPTY_MOTOR_VAL;
    	minL = frl != null? frl.getMinValue() : EMPTY_MOTOR_VAL;
    	maxR = frr != null? frr.getMaxValue() : EMPTY_MOTOR_VAL;
    	minR = frr != null? frr.getMinValue() : EMPTY_MOTOR_VAL;

		if (frr != null && frl != null) {
			valL = val;
			valR = val;
		} else if (frl != null) {
			valL = val;
			valR = 0;
		} else if (frr != null) {
			valL = 0;
			valR = val;
		} else {
			return BASEVERG_INVALID;
		}
		if (valL > maxL || valL < minL || valR > maxR || valR < minR) {
			return BASEVERG_INVALID;
		}
		// These setters still follow links and limits, so a linked rail can move the other eye as
		// well.
		setValRight(MotorEnum.Front3D, valR);
		setValLeft(MotorEnum.Front3D, valL);

		return BASEVERG_OK;
	}

	/**
	 * Splits val evenly between the eyes with integer division, so an odd val loses one: 101 gives
	 * 50 each. Each Back3D target is the front value in back counts plus the eye's share times its
	 * scaler. Example: front 100, lBackScaler 0.4, share 50, lVergScaler 0.6 gives 70. If any
	 * target falls outside its motor's range nothing is written.
	 */
	private int tryToSetVergence(int val) {
		int valL;
		int valR;

		TsxMotorValue brl = motors.get(MotorEnum.Back3D + LEFT_EYE);

		TsxMotorValue brr = motors.get(MotorEnum.Back3D + RIGHT_EYE);

    	int maxL;
    	int minL;
    	int maxR;
    	int minR;
    	maxL = brl != null? brl.getMaxValue() : EMPTY_MOTOR_VAL;
    	minL = brl != null? brl.getMinValue() : EMPTY_MOTOR_VAL;
    	maxR = brr != null? brr.getMaxValue() : EMPTY_MOTOR_VAL;
    	minR = brr != null? brr.getMinValue() : EMPTY_MOTOR_VAL;

		if (brl != null && brr != null) {
			valL = val/2;
			valR = val/2;
		} else if (brl != null) {
			valL = val;
			valR = 0;
		} else if (brr != null) {
			valL = 0;
			valR = val;
		} else {
			return BASEVERG_INVALID;
		}
		int newL = brl != null? (int) (getValLeft(MotorEnum.Front3D) * lBackScaler + valL * lVergScaler) : EMPTY_MOTOR_VAL;
		int newR = brr != null? (int) (getValRight(MotorEnum.Front3D) * rBackScaler + valR * rVergScaler) : EMPTY_MOTOR_VAL;
		if (newL > maxL || newL < minL || newR > maxR || newR < minR) {
			return BASEVERG_INVALID;
		}
		setValLeft(MotorEnum.Back3D, newL);
		setValRight(MotorEnum.Back3D, newR);

		return BASEVERG_OK;
	}

	/**
	 * Pairs are matched by object identity. When a limit call returns true, observers receive the
	 * other motor of the pair. A motor in several pairs is checked against each pair.
	 */
	private void applyLimits(TsxMotorValue m) {
		if (m == null) {
			return;
		}
		for (TsxMotorLimitPair p : limits) {
			if (p.getMotorA() == m) {
				if (p.limitB()) {
					setChanged();
					notifyObservers(p.getMotorB());
				}
			}
			if (p.getMotorB() == m) {
				if (p.limitA()) {
					setChanged();
					notifyObservers(p.getMotorA());
				}
			}
		}
	}
	
}
