// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.connectedcomponents;

import javax.swing.JCheckBox;

import com.j3d.model.Model;

/** A check box bound both ways to a Boolean Model. */
public class ConnectedCheckbox extends JCheckBox {

	private final ModelBinding binding = new ModelBinding(v -> setSelected(Boolean.TRUE.equals(v)));

	public ConnectedCheckbox() {
		addItemListener(e -> binding.userChanged(isSelected()));
	}

	public void setConnectedModel(Model model) {
		binding.setModel(model);
	}
}
