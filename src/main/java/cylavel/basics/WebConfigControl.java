package cylavel.basics;

/**
 * A control of a web-config group that edits the value of one CoLa mnemonic. It tells a change
 * by the user with the property "cvalue" + mnemo to its listeners (the group's prop changer).
 */
public interface WebConfigControl {

	String getMnemo();

	Object getControlValue();

	void setControlValue(Object value);
}
