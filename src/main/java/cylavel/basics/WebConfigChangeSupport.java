package cylavel.basics;

/**
 * Something that keeps the name of the action to run when its values change.
 */
public interface WebConfigChangeSupport {

	String getOnChange();

	void setOnChange(String onChange);
}
