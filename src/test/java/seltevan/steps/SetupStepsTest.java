package seltevan.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.gui.connectedcomponents.ConnectedLabel;
import com.j3d.gui.connectedcomponents.ConnectedSpinner;
import com.j3d.wizard.Wizard;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import seltevan.SelteVanSetupData;
import standin.StandIn;

public class SetupStepsTest {
	private static final String SIP = "127.0.0.4";
	private static Map<String, String> params;

	static class Buttons implements Wizard {
		/**
		 * The flags are read both by the test thread and by waitFor's check on the event thread.
		 */
		volatile boolean previous, next, cancel;

		public void setPreviousEnabled(boolean enabled) {
			previous = enabled;
		}

		public void setNextEnabled(boolean enabled) {
			next = enabled;
		}

		public void setCancelEnabled(boolean enabled) {
			cancel = enabled;
		}
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
		params = StandIn.device(SIP).params;
		params.put("upt", "4711");
	}

	@Test
	public void connectionStepConnectsAndAbortStepDisconnects() throws Exception {
		SelteVanSetupData data = new SelteVanSetupData(SIP);
		Buttons wizard = new Buttons();
		ConnectionStep step = new ConnectionStep(data);
		step.setWizard(wizard);
		step.enter();
		assertTrue(StandIn.waitFor(() -> wizard.next));
		assertEquals(ConnectionState.CONNECTED, data.getConnectionState());
		assertEquals(4711, data.getModel("upt").getValue());
		step.leave();
		// Leaving the step stores the SIP's address in the settings.
		assertEquals(SIP, ApplicationSettings.getValue("[seltevan]", "ip"));

		AbortStep abort = new AbortStep(data);
		abort.setWizard(wizard);
		abort.enter();
		assertFalse(wizard.previous || wizard.next || wizard.cancel);
		assertEquals(ConnectionState.DISCONNECTED, data.getConnectionState());
	}

	@Test
	public void unreachableSipKeepsNextOff() throws Exception {
		// The test expects that nothing answers at this address, so after a second the state is
		// still CONNECTING and Next is off.
		SelteVanSetupData data = new SelteVanSetupData("127.0.0.99");
		Buttons wizard = new Buttons();
		ConnectionStep step = new ConnectionStep(data);
		step.setWizard(wizard);
		step.enter();
		Thread.sleep(1000);
		assertFalse(wizard.next);
		assertEquals(ConnectionState.CONNECTING, data.getConnectionState());
		step.cancel();
		data.disconnect();
		assertEquals(ConnectionState.DISCONNECTED, data.getConnectionState());
	}

	@Test
	public void parametersStepShowsLiveValuesAndSetsTheSpinnerValue() throws Exception {
		// The value is set before the setup data is built, so the first reading already sees it.
		params.put(SelteVanSetupData.ZOOM_POSITION, "12.5");
		SelteVanSetupData data = new SelteVanSetupData(SIP);
		ParametersStep step = new ParametersStep(data);
		step.setWizard(new Buttons());
		data.connect();
		step.enter();
		assertTrue(StandIn.waitFor(() -> hasLabel(step, "12.5")));

		StandIn.find(step, ConnectedSpinner.class, 0).setValue(3);
		assertTrue(StandIn.waitFor(() -> "3".equals(params.get("mdp"))));
		data.disconnect();
	}

	private static boolean hasLabel(ParametersStep step, String text) {
		for (ConnectedLabel label : StandIn.all(step, ConnectedLabel.class))
			if (text.equals(label.getText()))
				return true;
		return false;
	}
}
