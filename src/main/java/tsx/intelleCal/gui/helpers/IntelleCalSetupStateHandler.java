/*
 * Drives one window's setup and calibration display from device values pushed over a command port.
 * setCmdPortDeviceInfo registers this object as a listener on the handler's value map for the
 * state and operator-mode keys and asks the device to watch them. propertyChange decodes each
 * incoming value through cleanValueMode. State numbers go through changeStep, which sets the setup
 * step components and updates the calibration controls, progress and message panels. Operator mode
 * goes through applyOperatorMode. Expert mode is read from the global settings observable and
 * changes how steps after the current one are shown. The panel setters must run before device
 * values arrive, because these paths use the panels without null checks.
 */
package tsx.intelleCal.gui.helpers;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.components.defs.ValueMode;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupPanel;
import tsx.intelleCal.gui.components.state.IntelleCalCalibControls;
import tsx.intelleCal.gui.components.state.IntelleCalCalibProgress;
import tsx.intelleCal.gui.components.state.IntelleCalStateMessage;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * Listens to the device value map as a PropertyChangeListener and to global settings as an
 * Observer, and releases both in quit.
 */
public class IntelleCalSetupStateHandler implements PropertyChangeListener,
		ValueMode.ValueModeDecoder, Shutdown, ExpertModeCapable,
		ApplicationSettings.GlobalSettingsUpdatable, Observer {

	/**
	 * One expert flag per handler, so each window switches its own steps.
	 */
	private final AtomicBoolean isExpert = new AtomicBoolean(false);
	/**
	 * Every switchUserDoneForFollowingSteps call looks up all IntelleCalSetupGroupSteps constants,
	 * so each constant needs a component from putStep before the first setup state arrives.
	 */
	private final EnumMap<IntelleCalSetupGroupSteps, IntelleCalComponent> setupStepMap =
			new EnumMap<IntelleCalSetupGroupSteps, IntelleCalComponent>(IntelleCalSetupGroupSteps.class);

	/**
	 * Guards the step map and the multi-component updates, since device events and GUI calls may
	 * come from different threads.
	 */
	private final Object lock = new Object();

	/**
	 * Both registration and removal of value-map listeners loop over this one list, so the two
	 * stay symmetric.
	 */
	private final List<String> knownCmdKeys = new ArrayList<String>() {
		{
			add(CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key());
			add(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key());
		}
	};

	/**
	 * Connected means no setup step is active yet: applyExpertMode skips step switching while it
	 * holds, and applyDisconnect restores it.
	 */
	private volatile IntelleCalSetupGroupSteps currentStep = IntelleCalSetupGroupSteps.Connected;
	private volatile IntelleCalContentPane.GuiMode guimode = IntelleCalContentPane.GuiMode.ControlMode;
	private volatile boolean inOperatorMode = false;

	/**
	 * Set by any terminal state, so the next setup state resets the elapsed time once and clears
	 * it.
	 */
	private boolean reconnect = false;
	/**
	 * Stays true from the first ICS_ENTERING_ALIGNMENT until a terminal state, so repeated
	 * alignment notices are ignored.
	 */
	private boolean calibStarted = false;

	private IntelleCalStatusBar sbar;
	private IntelleCalSetupPanel setupPanel;
	private IntelleCalContentPane contentPanel;
	private IntelleCalCalibControls calibControls;
	private IntelleCalCalibProgress calibProgress;
	private IntelleCalStateMessage msg;
	private CmdPortDeviceInfo info;

	private RoiHandler roiHandler;

	public IntelleCalSetupStateHandler() {
		// setupPanel is still null here, so init does nothing until setSetupPanel calls it again.
		init();
		observeGlobalSettings();
	}

	/**
	 * Expert mode is only applied once a setup panel exists.
	 */
	private void init() {
		if (setupPanel != null) {
			applyExpertMode();
		}
	}

	/**
	 * Sends a command to the device, if a handler is available.
	 * 
	 * @param cmdType
	 * @param cmdKey
	 * @param value
	 */
	private void sendCmd(CmdPortCmdType cmdType, String cmdKey, String value) {

		// With no device info or handler the command is dropped silently. An unsupported command
		// type is logged rather than thrown.
		try {
			if (info != null && info.getHandler() != null) {

				info.getHandler().send(cmdType, cmdKey, value);
			}
		} catch (UnsupportedCmdTypeException ex) {
			System.err.println("UnsupportedCmdTypeException in "
					+ this.getClass().getSimpleName() + " for: "
					+ cmdType.cmd());
		}
	}

	/**
	 * Watches ask the device to report changes of these parameters; those reports arrive as
	 * value-map events handled in propertyChange.
	 */
	private void addWatchesToHandler() {
		// add watch for intelleCal state
		sendCmd(CmdPortCmdType.WatchAddParam,
				CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), "");
		sendCmd(CmdPortCmdType.WatchAddParam,
				CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), "");
	}

	private void addTriggersToHandler() {
		//TODO add triggers here, if necessary
	}

	/**
	 * Counterpart of addWatchesToHandler, called from quit.
	 */
	private void removeWatchesFromHandler() {
		// remove watches for intelleCal state and operator mode
		sendCmd(CmdPortCmdType.WatchDelete,
				CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), "");
		sendCmd(CmdPortCmdType.WatchDelete,
				CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), "");
	}

	/**
	 * 
	 * @param info
	 */
	private void initCmdPropListener(CmdPortDeviceInfo info) {

		// Detaches from the previously set handler first, so switching devices does not leave this
		// object listening to both.
		if (this.info != null && this.info.getHandler() != null) {
			for (String s : knownCmdKeys) {

				this.info.getHandler().getValueMap()
						.removePropertyChangeListener(s, this);
			}
		}

		if (info != null && info.getHandler() != null) {

			this.info = info;

			for (String s : knownCmdKeys) {

				this.info.getHandler().getValueMap()
						.addPropertyChangeListener(s, this);
			}

			addWatchesToHandler();
			addTriggersToHandler();

			//get operator mode to set initial value
			sendCmd(CmdPortCmdType.Get,
					CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), null);
			if (roiHandler == null) {

				// Created once, with no state and inactive. changeStep later reuses it through
				// setIntelleCalState.
				roiHandler = new RoiHandler(null, info, calibControls, false);
			}
		}
	}

	/**
	 * Values arrive as "value;mode". Example: "5;denied" gives mode denied and clean value "5",
	 * and the status bar reports that leastSetVal was denied and the value reset to 5. An accepted
	 * value is returned unchanged.
	 */
	@Override
	public ValueModeDec cleanValueMode(String varName, String mapVal,
			String leastSetVal) {

		ValueMode vm = getValueMode(mapVal);
		String cleanVal = "";
		switch (vm) {

		case accepted:
			cleanVal = mapVal;
			break;
		case locked:
			cleanVal = mapVal.replace(";".concat(vm.name()), "");
			showValueInfo("Value ".concat(varName).concat(
					" is currently locked and can not be set."));
			break;
		case denied:
			cleanVal = mapVal.replace(";".concat(vm.name()), "");
			showValueInfo("Setting value ".concat(varName).concat(" to ")
					.concat(leastSetVal)
					.concat(" has been denied."
							+ " Resetting value to ".concat(cleanVal)));
			break;
		case changed:
			cleanVal = mapVal.replace(";".concat(vm.name()), "");
			showValueInfo("Setting value ".concat(varName).concat(" to ")
					.concat(leastSetVal)
					.concat(" is not allowed."
							+ " Setting value to ".concat(cleanVal)));
			break;
		case unchanged:
			cleanVal = mapVal.replace(";".concat(vm.name()), "");
			showValueInfo("Value ".concat(varName)
					.concat(" has already been set to ").concat(leastSetVal));
			break;
		default:
			break;
		}
		return new ValueModeDec(vm, cleanVal);
	}

	@Override
	public ValueMode getValueMode(String mapVal) {

		// "3" gives accepted, "3;changed" gives changed, and a bare "locked" in any case gives
		// locked. An unknown second field makes ValueMode.valueOf throw IllegalArgumentException.
		String[] split = mapVal.split(";");
		if (split != null && split.length > 1) {

			return ValueMode.valueOf(split[1]);
		} else if (split[0].equalsIgnoreCase(ValueMode.locked.name())) {

			return ValueMode.locked;
		}

		return ValueMode.accepted;
	}

	/**
	 * Messages are dropped while no status bar has been set.
	 */
	private void showValueInfo(String info) {
		if (sbar != null) {

			sbar.addInfo(info);
		}
	}

	/**
	 * The field is updated before the lock is taken. The components are then updated together
	 * under the lock.
	 */
	private void applyOperatorMode(boolean opMode) {
		if (this.inOperatorMode != opMode) {
			this.inOperatorMode = opMode;
		}
		synchronized (lock) {
			contentPanel.setOperatorMode(opMode);
			setupPanel.setOperatorMode(opMode);
			for (IntelleCalComponent comp : setupStepMap.values()) {
				comp.setOperatorMode(opMode);
			}
			calibControls.setOperatorMode(opMode);
			calibProgress.setOperatorMode(opMode);
			msg.setOperatorMode(opMode);
		}
	}

	/**
	 * Marks the device as connected, resets the elapsed time once after a terminal state, then
	 * moves the steps to the one mapped from this state.
	 */
	private void applySetupState(IntelleCalState icStep) {
		contentPanel.applyConnected(true);
		if (reconnect) {

			calibControls.resetElapsedTime();
			reconnect = false;
		}
		updateSetupSteps(IntelleCalSetupGroupSteps.getStepForICalState(icStep));
		this.setupPanel.showInfoTxtOverlayPane(false, null);

	}

	/**
	 * This is the central, synchronized call to adjust the setup
	 * steps after changes from the server side. The {@link IntelleCalSetupGroupSteps}
	 * states are adjusted accordingly for each step and the following steps.
	 * The editable state is set according to the logic required.
	 * 
	 * @param step
	 */
	private void updateSetupSteps(IntelleCalSetupGroupSteps step) {
		// Marks the new current step Done, editable and with inner components enabled. The other
		// steps follow in switchUserDoneForFollowingSteps.
		synchronized (lock) {
			currentStep = step;

			final IntelleCalComponent current = setupStepMap.get(step);
			current.applyState(IntelleCalSetupGroupSteps.SetupStepState.Done);
			current.setEditable(true);
			current.enableInnerComps(true);
			switchUserDoneForFollowingSteps(step);
		}
	}

	private void switchUserDoneForFollowingSteps(final IntelleCalSetupGroupSteps newCurrent) {

		System.out.println("new current step in switchUserDone"
				+ newCurrent.name());
		// Example: with the current step at ordinal 1, the step at ordinal 0 is editable with
		// inner components disabled. In user mode only ordinal 2 (getNext) is editable, and later
		// steps are not. In expert mode all later steps are editable. Their Done states become
		// DoneUser or DoneExpert.
		for (IntelleCalSetupGroupSteps s : IntelleCalSetupGroupSteps.values()) {
			if (newCurrent.ordinal() < s.ordinal()) {

				if (isExpert.get()) {

					applyExpertModeToFollowingStep(setupStepMap.get(s));
				} else {

					applyUserModeToFollowingStep(setupStepMap.get(s), s
							.equals(newCurrent.getNext()));
				}
			} else {

				IntelleCalComponent comp = setupStepMap.get(s);
				if (newCurrent.ordinal() > s.ordinal()) {

					comp.enableInnerComps(false);
				}
				comp.setEditable(true);
			}
		}
	}

	private void applyUserModeToFollowingStep(final IntelleCalComponent comp,
			boolean editable) {

		comp.setEditable(editable);
		comp.enableInnerComps(false);
		switch (comp.getSetupStepState()) {

		case Done:
			comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneUser);
			break;
		case DoneExpert:
			comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneUser);
			break;
		default:
			break;
		}
	}

	/**
	 * Later steps stay editable in expert mode. Their inner components remain disabled until the
	 * step becomes current.
	 */
	private void applyExpertModeToFollowingStep(final IntelleCalComponent comp) {

		comp.setEditable(true);
		comp.enableInnerComps(false);
		switch (comp.getSetupStepState()) {

		case Done:
			comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneExpert);
			break;
		case DoneUser:
			comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneExpert);
			break;
		default:

			break;
		}
	}

	/**
	 * Locks every step while calibration runs. Only a later setup state or a disconnect re-enables
	 * them.
	 */
	private void applyCalibrating() {

		synchronized (lock) {

			for (IntelleCalComponent comp : setupStepMap.values()) {

				comp.setEditable(false);
				comp.enableInnerComps(false);
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.Calibrating);
			}
		}
	}

	private void applyDisconnect() {
		synchronized (lock) {

			for (IntelleCalComponent comp : setupStepMap.values()) {

				comp.setEditable(false);
				comp.enableInnerComps(false);
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.Todo);
				comp.applyDisconnect();
			}
			this.setupPanel.applyDisconnect();
			this.calibControls.applyDisconnect();
			calibProgress.applyDisconnect();
			msg.applyDisconnect();
			this.currentStep = IntelleCalSetupGroupSteps.Connected;
		}
	}

	/**
	 * Brings a single step back to Done and editable without touching the others.
	 */
	private void reactivateStepWhileCalibrating(IntelleCalSetupGroupSteps step) {

		synchronized (lock) {

			IntelleCalComponent comp = setupStepMap.get(step);
			comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.Done);
			comp.setEditable(true);
			comp.enableInnerComps(true);
		}
	}

	private void switchUserExpertMode() {
		synchronized (lock) {
			for (IntelleCalComponent comp : setupStepMap.values()) {

				switch (comp.getSetupStepState()) {

				case DoneExpert:
					comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneUser);
					break;
				case DoneUser:
					comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneExpert);
					comp.setEditable(true);
					continue;
				case Todo:

					break;
				default:

					continue;
				}

				if (isExpert.get()) {

					comp.setEditable(true);
					continue;
				}
				// Example: with the current step at ordinal 2 in user mode, ordinal 3 (whose
				// previous is current) and ordinal 1 become editable, while ordinal 4 does not.
				if (currentStep
						.equals(comp.getSetupStep().getPrevious())) {

					comp.setEditable(true);
					continue;
				}

				if (currentStep.ordinal() > comp.getSetupStep()
						.ordinal()) {
					comp.setEditable(true);
					continue;
				}

				comp.setEditable(false);
			}
		}
	}

	private void changeStep(IntelleCalState icStep) {

		// Each listed case is terminal. The window is marked disconnected, all steps reset, and
		// calibration is considered stopped.
		switch (icStep) {
		case ICS_CALIBRATION_EMPTY:
		case ICS_CALIBRATION_ABORTED:
		case ICS_CAL_ERROR_WRONG_DIRECTION:
		case ICS_CAL_ERROR_CLIPPING:
		case ICS_COM_ERROR:
		case ICS_LIC_ERROR:
		case ICS_CALIBRATION_COMPLETE:
		case ICS_DISCONNECTED:
			this.contentPanel.applyConnected(false);
			reconnect = true;
			applyDisconnect();
			this.calibControls.setSetupState(icStep);
			calibStarted = false;
			break;
		case ICS_DEFINE_MAX_ZOOM:
		case ICS_DEFINE_BACKGROUND:
		case ICS_DEFINE_FOREGROUND:
			applySetupState(icStep);
			break;
		case ICS_DEFINE_ROI_AT_MAX_ZOOM:
		case ICS_DEFINE_ROI_AT_MIN_ZOOM:
			// The ROI handler is only activated in control mode when not in operator mode. It is
			// created on first use and reused afterwards.
			applySetupState(icStep);
			if (!this.inOperatorMode
					&& guimode.equals(IntelleCalContentPane.GuiMode.ControlMode)) {

				if (roiHandler == null) {

					this.roiHandler = new RoiHandler(icStep, info, calibControls, true);
				} else {

					this.roiHandler.setIntelleCalState(icStep, true);
				}
			}
			break;
		case ICS_ENTERING_ALIGNMENT:
			if (this.calibStarted) {

				// Returning here also skips the panel updates at the end of the method, so a
				// repeated alignment notice changes nothing.
				return;
			}
			this.contentPanel.applyConnected(true);
			calibStarted = true;
			applyCalibrating();
			calibControls.updateElapsedTime(true);
			this.setupPanel.showInfoTxtOverlayPane(false, null);
			this.setupPanel.validate();
			break;
		case ICS_SETUP_COMPLETE:
			this.contentPanel.applyConnected(true);
			if (reconnect) {

				calibControls.resetElapsedTime();
				reconnect = false;
			}
			this.setupPanel.showInfoTxtOverlayPane(false, null);
			break;
		case ICS_INITIALIZING:
			this.setupPanel.showInfoTxtOverlayPane(true, "Moving rig...");
			break;
		case ICS_VERIFYING_LICENSE:
			System.out.println("VERIFYING_LICENSE received @ "
					+ System.currentTimeMillis());
			break;
		case ICS_LOOKUP:
		case ICS_MATCHING_ZOOM:
		case ICS_MATCHING_BACKGROUND:
		case ICS_MATCHING_FOREGROUND:
		case ICS_OPTIMIZING_IRIS:
		case ICS_UPLOADING_LUTS:
			this.contentPanel.applyConnected(true);
			break;
		default:
			break;
		}
		// Every state except a repeated alignment notice reaches these three panel updates.
		this.calibProgress.setSetupState(icStep);
		this.calibControls.setSetupState(icStep);
		this.msg.setSetupState(icStep);
	}

	/**
	 * Events for other keys are ignored. Keys are compared without regard to case.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (evt.getPropertyName().equalsIgnoreCase(
				CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key())) {

			if ((info != null && info.getHandler() != null)) {

				Object o = evt.getNewValue();
				if (o == null) {

					return;
				}
				String tmp = (String) o;
				if (tmp != null) {
					try {

						// The current step's state number is passed as the expected value, so
						// cleanValueMode messages report what was last set. If the step has no
						// matching state, the event is dropped.
						IntelleCalState curr = IntelleCalSetupGroupSteps
							.getICalStateForStep(getCurrentSetupStep());
						if (curr == null) {
							
							return;
						}
						ValueModeDec vm = cleanValueMode(
								CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState
										.key(), tmp, String.valueOf(curr.num()));
					
						if (vm == null || vm.val.isEmpty()) {
							
							return;
						}
						// Integer.decode accepts decimal or 0x-prefixed hex. Numbers missing from
						// the map are ignored, and any exception is logged with the raw value.
						int ics = Integer.decode(vm.val);
						IntelleCalState state = IntelleCalState.IcalSetupStateValToEnumMap
								.get(ics);
						if (state != null) {
							System.out.println("stateName:" + state.stateName());
							changeStep(state);
						}
					} catch (Exception e) {
						e.printStackTrace();

						System.err
								.println("Can not interpret server response value "
										+ tmp
										+ " for key "
										+ CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState
												.key() + " in "
										+ this.getClass().getSimpleName());
					}
				}
			}
		} else if (evt.getPropertyName().equalsIgnoreCase(
				CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key())) {

			Object o = evt.getNewValue();
			if (o == null) {

				return;
			}
			String s = (String) o;
			// The expected value is the current flag, so an unchanged reply reports, for example,
			// "has already been set to false".
			ValueModeDec vm = cleanValueMode(
					CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), s,
					String.valueOf(this.inOperatorMode));
			if (vm == null || vm.val.isEmpty()) {
				
				return;
			}
			boolean tmp = false;
			try {
				// Boolean.valueOf yields true only for "true", so any other text switches operator
				// mode off.
				tmp = Boolean.valueOf(vm.val.toLowerCase());
			} catch (Throwable e) {
				return;
			}
			applyOperatorMode(tmp);
		}
	}

	@Override
	public void applyGlobalSettingsUpdate(String msg) {

		// Only update messages ending in "global" re-check the expert flag.
		if (msg.endsWith("global")) {
			applyExpertMode();
		}
	}

	@Override
	public boolean observeGlobalSettings() {

		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {

			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
			return true;
		}
		return false;
	}

	@Override
	public void stopObservingGlobalSettings() {
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {

			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
		}
	}

	@Override
	public void applyExpertMode() {

		// The flag flips only when the global setting differs. Example: the setting is true and
		// the flag is false, so the flag becomes true and the steps are switched unless no step is
		// active yet.
		if (GlobalSettings.isExpertMode("intelleCal") != isExpert.get()) {

			isExpert.set(!isExpert.get());
			if (!currentStep.equals(IntelleCalSetupGroupSteps.Connected)) {

				switchUserExpertMode();
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {

		// Only the global settings observable is handled, and only String arguments trigger an
		// update.
		if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {

			if (arg != null && arg instanceof String) {

				applyGlobalSettingsUpdate((String) arg);
			}

			if (GlobalSettings.isDeveloperMode()) {

				System.out.println("GLOBAL_SETTINGS_OBERVABLE -> "
						+ this.getClass().getSimpleName()
						+ " received: " + arg + "\n");

			}
		}
	}

	@Override
	public void quit() {

		// Stops observing settings, then removes the device watches and the ROI handler before
		// detaching from the value map, while info is still set for sendCmd.
		stopObservingGlobalSettings();
		removeWatchesFromHandler();
		if (roiHandler != null) {

			roiHandler.quit();
		}
		
		if (this.info != null && this.info.getHandler() != null) {
			for (String s : knownCmdKeys) {

				this.info.getHandler().getValueMap().removePropertyChangeListener(s,
						this);
			}
		}
	}

	/**
	 * Must be called for every step constant before device states arrive.
	 */
	public void putStep(
			IntelleCalSetupGroupSteps step, IntelleCalComponent comp) {

		synchronized (lock) {
			setupStepMap.put(step, comp);
		}
	}

	public Map<IntelleCalSetupGroupSteps, IntelleCalComponent> getSetupStepMap() {

		// Returns a read-only view over the live map, so later putStep calls show through.
		return Collections.unmodifiableMap(setupStepMap);
	}
	
	public IntelleCalSetupGroupSteps getCurrentSetupStep() {
		return this.currentStep;
	}

	/**
	 * May be called again to switch devices; the listeners move to the new handler.
	 */
	public void setCmdPortDeviceInfo(CmdPortDeviceInfo info) {

		initCmdPropListener(info);
	}

	public void setSetupPanel(IntelleCalSetupPanel setupPanel) {

		// Setting the panel re-runs init, so the current global expert setting is applied.
		this.setupPanel = setupPanel;
		init();
	}

	public void setContentPane(IntelleCalContentPane cp) {

		this.contentPanel = cp;
	}
	
	public void setCalibControls(IntelleCalCalibControls calibControls) {
		this.calibControls = calibControls;
	}
	
	public void setProgressPanel(IntelleCalCalibProgress calibProgress) {
		this.calibProgress = calibProgress;
	}
	
	public void setMessagePanel(IntelleCalStateMessage msg) {
		this.msg = msg;
	}

	public void setStatusBar(IntelleCalStatusBar sbar) {
		this.sbar = sbar;
	}

	/**
	 * The mode is stored for changeStep's ROI check and pushed to all components. The setup panel,
	 * calibration controls, progress and message panels must already be set.
	 */
	public void setGuiMode(IntelleCalContentPane.GuiMode guimode) {

		synchronized (lock) {

			this.guimode = guimode;
			this.setupPanel.setGuiMode(this.guimode);
			for (IntelleCalComponent comp : setupStepMap.values()) {

				comp.setGuiMode(this.guimode);
			}
			calibControls.setGuiMode(this.guimode);
			calibProgress.setGuiMode(this.guimode);
			msg.setGuiMode(this.guimode);
		}
	}
}
