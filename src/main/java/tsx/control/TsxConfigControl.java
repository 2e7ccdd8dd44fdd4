package tsx.control;

import java.util.Observable;

/**
 * The configuration of the rig: which rig and which lens are mounted. A change notifies the
 * observers.
 */
public class TsxConfigControl extends Observable {
	private String rig;
	private String lens;

	public TsxConfigControl(String rig, String lens) {
		this.rig = rig;
		this.lens = lens;
	}

	public String getRigString() {
		return rig;
	}

	public String getLensString() {
		return lens;
	}

	public void setConfiguration(String rig, String lens) {
		this.rig = rig;
		this.lens = lens;
		setChanged();
		notifyObservers();
	}
}
