// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level1;

/** Address of a device on a daisy chain: the chain (from 0) and the device on it (from 1). */
public class DaisyAddress {
	/** Device address of the SPC that controls the motors. */
	public static final int MOTOR_CONTROL_SPC = 1;
	/** Device address every device on the chain takes. */
	public static final int BROADCAST = 0xFF;

	public final int chain;
	public final int device;

	public DaisyAddress(int chain, int device) {
		this.chain = chain;
		this.device = device;
	}

	public static DaisyAddress motorControlSPCAddress(int chain) {
		return new DaisyAddress(chain, MOTOR_CONTROL_SPC);
	}

	/** The motor control SPC of the first chain. */
	public static DaisyAddress motorControlSPCAddress() {
		return motorControlSPCAddress(0);
	}
}
