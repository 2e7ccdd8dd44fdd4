// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;

/**
 * A Model bound by reflection to a field of a bean. Listeners are told of setValue and, when the
 * bean has addPropertyChangeListener(PropertyChangeListener), of the bean's changes of that field.
 */
public class FieldMapModel implements Model<Object> {

	private final Object bean;
	private final Field field;
	private final boolean writable;
	private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();

	private FieldMapModel(Object bean, Field field, boolean writable) {
		this.bean = bean;
		this.field = field;
		this.writable = writable;
		field.setAccessible(true);
		PropertyChangeListener pcl = evt -> {
			if (field.getName().equals(evt.getPropertyName()))
				fireValueChanged();
		};
		try {
			bean.getClass().getMethod("addPropertyChangeListener", PropertyChangeListener.class).invoke(bean, pcl);
		} catch (NoSuchMethodException e) {
			// the bean tells of no changes
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A model of the field named name of bean (searched in its class and superclasses). */
	public static Object create(Object bean, String name, boolean writable) {
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				return new FieldMapModel(bean, c.getDeclaredField(name), writable);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("No field " + name + " in " + bean.getClass().getName());
	}

	@Override
	public Object getValue() {
		try {
			return field.get(bean);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the field and tells the listeners; refused for a read-only model. */
	@Override
	public void setValue(Object value) {
		if (!writable)
			throw new UnsupportedOperationException("Field " + field.getName() + " is read-only");
		try {
			field.set(bean, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		fireValueChanged();
	}

	private void fireValueChanged() {
		for (ModelListener l : listeners)
			l.valueChanged(this);
	}

	@Override
	public void addListener(ModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ModelListener listener) {
		listeners.remove(listener);
	}
}
