package cylavel.basics;

import java.awt.Component;

/**
 * A row of several controls; its controls are counted flat, nested rows included.
 */
public interface WebConfigMultiControl {

	int getComponentCount();

	Component getComponent(int n);

	int getControlCount();

	WebConfigControl getControl(int i);
}
