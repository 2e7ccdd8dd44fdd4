// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.connectedcomponents;

import javax.swing.JSpinner;

import com.j3d.model.Model;

/** A spinner bound both ways to a numeric Model. */
public class ConnectedSpinner extends JSpinner {

	private final ModelBinding binding = new ModelBinding(this::setValue);

	public ConnectedSpinner() {
		addChangeListener(e -> binding.userChanged(getValue()));
	}

	public void setConnectedModel(Model model) {
		binding.setModel(model);
	}
}
