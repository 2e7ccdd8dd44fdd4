// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.connectedcomponents;

import com.j3d.gui.components.RailControlColored;
import com.j3d.model.Model;

/** A rail control bound both ways to a numeric Model. */
public class ConnectedRailControl extends RailControlColored {

	private final ModelBinding binding = new ModelBinding(v -> setValue(((Number) v).intValue()));

	public ConnectedRailControl() {
		addPropertyChangeListener(PROP_VALUE_CHANGE, e -> binding.userChanged(getValue()));
	}

	public void setConnectedModel(Model model) {
		binding.setModel(model);
	}
}
