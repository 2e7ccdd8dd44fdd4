// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.connectedcomponents;

import javax.swing.JLabel;

import com.j3d.model.Model;

/** A label showing the value of a Model. */
public class ConnectedLabel extends JLabel {

	private final ModelBinding binding = new ModelBinding(v -> setText(String.valueOf(v)));

	public void setConnectedModel(Model model) {
		binding.setModel(model);
	}
}
