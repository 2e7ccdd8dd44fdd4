// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.connectedcomponents;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;

/**
 * Binds a control to a Model both ways: model changes are shown by the control (on the event
 * thread), control changes by the user are written to the model in the model's value type.
 */
class ModelBinding implements ModelListener {

	private final Consumer<Object> show;
	private Model model;
	private boolean showing;

	ModelBinding(Consumer<Object> show) {
		this.show = show;
	}

	void setModel(Model newModel) {
		if (model != null)
			model.removeListener(this);
		model = newModel;
		if (model != null) {
			model.addListener(this);
			valueChanged(model);
		}
	}

	@Override
	public void valueChanged(Model source) {
		Object v = source.getValue();
		Runnable r = () -> {
			showing = true;
			try {
				show.accept(v);
			} finally {
				showing = false;
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/** Writes a value the user chose; values shown from the model and unchanged values are not written back. */
	@SuppressWarnings("unchecked")
	void userChanged(Object value) {
		if (showing || model == null)
			return;
		Object current = model.getValue();
		if (value instanceof Number && current instanceof Number) {
			Number n = (Number) value;
			if (current instanceof Integer)
				value = n.intValue();
			else if (current instanceof Float)
				value = n.floatValue();
			else if (current instanceof Double)
				value = n.doubleValue();
			else if (current instanceof Long)
				value = n.longValue();
		}
		if (!value.equals(current))
			model.setValue(value);
	}
}
