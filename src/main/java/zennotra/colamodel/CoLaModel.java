package zennotra.colamodel;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import zennotra.tb2basics.ParameterDefinition;
import zennotra.tb2basics.StateUpdate;

/**
 * CoLa Parameter Model base class
 */
public abstract class CoLaModel<T>
    implements Observer, Model<T>
{
 
    final String mnemo;
    T value;
    final List<ModelListener> listeners;
    boolean valueChanging;
    StateUpdate sipComm = null;

    /**
     * Creates new CoLa Parameter Model
     * @param mnemo Mnemonic of parameter used within CoLa
     * @param value Initial value of parameter
     */
    public CoLaModel(String mnemo, T value) {
        this.value = value;
        // Stored lowercase. All registration, lookup and notification matching use this lowercase
        // form, and mnemo must not be null.
        this.mnemo = mnemo.toLowerCase();
        this.listeners = new LinkedList<ModelListener>();
    }

    /**
     * Sets interface to CoLa Protocol
     * @param sipComm Interface to CoLa Protocol, or null to disconnect
     */
    public void setSipComm(StateUpdate sipComm) {
        // Setting the same interface again does nothing, so existing registration is not
        // duplicated.
        if (this.sipComm == sipComm) {
            return;
        }
        // Unsubscribes from the old interface before attaching the new one.
        if (this.sipComm != null) {
            removeFromUpdate();
        }
        if (sipComm != null) {
            // The type code comes from the runtime class of the current value. Any other class,
            // including a null value, gets 4.
            int parameterType = ParameterDefinition.TYPE_INT;
            if (value instanceof Integer) {
                parameterType = ParameterDefinition.TYPE_INT;
            }
            else if (value instanceof Double || value instanceof Float) {
                parameterType = ParameterDefinition.TYPE_DOUBLE;
            }
            else if (value instanceof Boolean) {
                parameterType = ParameterDefinition.TYPE_BOOL;
            }
            else if (value instanceof String) {
                parameterType = ParameterDefinition.TYPE_STRING;
            }
            else {
                parameterType = ParameterDefinition.TYPE_OBJECT;
            }
            sipComm.addParameter(mnemo, parameterType, value);
        }
        this.sipComm = sipComm;
        // Update subscription is only active while at least one listener exists.
        if (!listeners.isEmpty()) {
            addToUpdate();
        }
    }

    /**
     * Registers SipComm object for Updates
     */
    private void addToUpdate() {
        if (sipComm != null) {
            sipComm.addObserver(this);
            sipComm.addToUpdate(mnemo);
            // Pulls the current parameter value right away instead of waiting for the next
            // notification.
            update(sipComm, mnemo);
        }
    }

    /**
     * Deregisters SipComm object from Updates
     */
    private void removeFromUpdate() {
        if (sipComm != null) {
            sipComm.removeFromUpdate(mnemo);
            sipComm.deleteObserver(this);
        }
    }

    /**
     * Handle notifications from CoLa Interface objects
     * @param o Updated object reference
     * @param arg - mnemo
     */
    @Override
    public void update(Observable o, Object arg) {
        if (mnemo.equals(arg) && (o instanceof StateUpdate)) {
            StateUpdate su = (StateUpdate) o;
            // Notifications from an interface that is no longer the current one remove this model
            // from it and are otherwise ignored.
            if (su != sipComm) {
                su.deleteObserver(this);
                return;
            }
            Object val = su.getParam(mnemo);
            // A received value of a different class than the current value is dropped.
            if (value.getClass().isInstance(val)) {
                setValueInternal((T) val);
            }
        }
    }
 
    /**
     * Returns current value
     * @return Current value
     */
    @Override
    public T getValue() {
        return value;
    }
    
    /**
     * Sets value
     * @param value new value
     */
    public void setValue(T value) {
        // Updates locally first, then sends the value to the interface even if it was unchanged.
        setValueInternal(value);
        if (sipComm != null) {
            sipComm.setParam(mnemo, value);
        }
    }

    /**
     * Sets internal Value and fires all change Events
     * @param value new Value
     */
    private void setValueInternal(T value) {
        // Guards against re-entry. A setValue made by a listener during notification does not
        // change the local value, although setValue still sends it to the interface.
        if (valueChanging) {
            return;
        }
        valueChanging = true;
        // Equal values fire no events.
        if (!value.equals(this.value)) {
            this.value = value;
            notifyListeners();
        }
        valueChanging = false;
    }

    /**
     * Notifies all Listeners
     */
    private void notifyListeners() {
        for (ModelListener listener: listeners) {
            listener.valueChanged(this);
        }
    }
    
    /**
     * Adds new model listener
     * @param l New model listener
     */
    @Override
    public void addListener(ModelListener l) {
        boolean first = listeners.isEmpty();
        listeners.add(l);
        // Only the first listener triggers subscription, and removing the last one ends it.
        if (first) {
            addToUpdate();
        }
    }
    
    /**
     * Removes model listener
     * @param l Model listener to be removed
     */
    @Override
    public void removeListener(ModelListener l) {
        listeners.remove(l);
        if (listeners.isEmpty()) {
            removeFromUpdate();
        }
    }
}
