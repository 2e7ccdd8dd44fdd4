/*
 * Holds the state the setup wizard steps share: one parameter model per lower-cased mnemo, made on
 * first request, and, while connected, one StateUpdate link to the SIP. getModel hands each new
 * model the current link. connect builds and starts a link and rebinds every existing model to it;
 * disconnect unbinds them all and quits the link. Connection state is published through
 * ConnectionSupport: CONNECTING on connect, CONNECTED or RECONNECTING on each StateUpdate
 * notification, then DISCONNECTING and DISCONNECTED on disconnect. rememberSettingsForLater copies
 * the address and all model values into the application settings.
 */
package seltevan;

import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.connection.ConnectionSupport;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.model.Model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import zennotra.colamodel.CoLaBoolModel;
import zennotra.colamodel.CoLaFloatModel;
import zennotra.colamodel.CoLaIntModel;
import zennotra.colamodel.CoLaModel;
import zennotra.colamodel.CoLaStringModel;
import zennotra.tb2basics.Mnemos;
import zennotra.tb2basics.StateUpdate;

/**
 * What the steps of the setup wizard share: the CoLa connection (a StateUpdate) to one SIP and the
 * models of its parameters, made on first request and bound to the StateUpdate while connected.
 * The connection counts as CONNECTED from the first answer on.
 */
public class SelteVanSetupData implements Connectable, Observer
{
	/**
	 * newModel's switch matches these constants to give each of them a float model.
	 */
	public static final String FOCUS_POSITION = Mnemos.MNEMO_FAL;
	public static final String IRIS1_POSITION = Mnemos.MNEMO_IVL;
	public static final String IRIS2_POSITION = Mnemos.MNEMO_IVR;
	public static final String ZOOM_POSITION = Mnemos.MNEMO_CZO;
	public static final String CVD_POSITION = Mnemos.MNEMO_CPL;
	public static final String IAX_POSITION = Mnemos.MNEMO_CPO;
	/** Settings section that rememberSettingsForLater writes: "ip" and the value of each model. */
	public static final String SECTION_SETUP = "[seltevan]";

	private final String ip;
	/**
	 * Keyed by the lower-cased mnemo. LinkedHashMap keeps creation order, so
	 * rememberSettingsForLater writes the values in the order the models were first requested.
	 */
	private final Map<String, CoLaModel<?>> models = new LinkedHashMap<>();
	private final ConnectionSupport connection = new ConnectionSupport(this);
	/**
	 * Null while disconnected. It is written only under the lock in connect and disconnect, and it
	 * is volatile so that update can read it without taking the lock.
	 */
	private volatile StateUpdate sipComm;

	public SelteVanSetupData(String ip)
	{
		this.ip = ip;
	}

	public synchronized Model getModel(String mnemo)
	{
		// Lower-casing makes "MDP" and "mdp" share one model, and newModel receives the
		// lower-cased form.
		String key = mnemo.toLowerCase();
		CoLaModel<?> model = models.get(key);
		if (model == null) {
			model = newModel(key);
			// Gets null when not connected; connect binds the model to the link later.
			model.setSipComm(sipComm);
			models.put(key, model);
		}
		return model;
	}

	/**
	 * Int models start at 0 and bool models at false, float models at 0f, and any other mnemo gets
	 * a string model starting empty.
	 */
	private static CoLaModel<?> newModel(String mnemo)
	{
		switch (mnemo) {
			case Mnemos.MNEMO_UPT:
			case Mnemos.MNEMO_MDP:
				return new CoLaIntModel(mnemo, 0);
			case Mnemos.MNEMO_VPE:
				return new CoLaBoolModel(mnemo, false);
			case Mnemos.MNEMO_VPR:
			case FOCUS_POSITION:
			case IRIS1_POSITION:
			case IRIS2_POSITION:
			case ZOOM_POSITION:
			case CVD_POSITION:
			case IAX_POSITION:
				return new CoLaFloatModel(mnemo, 0f);
			default:
				return new CoLaStringModel(mnemo, "");
		}
	}

	@Override
	public synchronized void connect()
	{
		// A second connect while a link exists does nothing.
		if (sipComm != null)
			return;
		connection.setState(ConnectionState.CONNECTING);
		sipComm = new StateUpdate(ip);
		sipComm.addObserver(this);
		for (CoLaModel<?> model : models.values())
			model.setSipComm(sipComm);
		// The link starts only after the observer is registered and the models are bound, so its
		// first notification is not lost.
		sipComm.startStateUpdate();
	}

	@Override
	public void disconnect()
	{
		StateUpdate su;
		// The field is cleared under the lock, so update and a later connect no longer see the old
		// link.
		synchronized (this) {
			su = sipComm;
			if (su == null)
				return;
			sipComm = null;
			connection.setState(ConnectionState.DISCONNECTING);
			su.deleteObserver(this);
			for (CoLaModel<?> model : models.values())
				model.setSipComm(null);
		}
		// quit runs outside the lock, so synchronized callers such as getModel are not held up
		// while the link shuts down.
		su.quit();
		connection.setState(ConnectionState.DISCONNECTED);
	}

	@Override
	public void update(Observable o, Object arg)
	{
		// The field is read once. A notification from a link that disconnect has already dropped
		// fails the identity check and is ignored.
		StateUpdate su = sipComm;
		if (o == su)
			connection.setState(su.isConnected() ? ConnectionState.CONNECTED : ConnectionState.RECONNECTING);
	}

	@Override
	public ConnectionState getConnectionState()
	{
		return connection.getState();
	}

	@Override
	public void addConnectionListener(ConnectionListener listener)
	{
		connection.addConnectionListener(listener);
	}

	@Override
	public void removeConnectionListener(ConnectionListener listener)
	{
		connection.removeConnectionListener(listener);
	}

	/**
	 * Keeps the SIP's address and the current value of each model in the settings, which are saved
	 * with the settings file.
	 */
	public synchronized void rememberSettingsForLater()
	{
		// Each value goes in exactly as the model's getValue returns it, under its lower-cased
		// key.
		ApplicationSettings.setValue(SECTION_SETUP, "ip", ip);
		for (Map.Entry<String, CoLaModel<?>> e : models.entrySet())
			ApplicationSettings.setValue(SECTION_SETUP, e.getKey(), e.getValue().getValue());
	}
}
