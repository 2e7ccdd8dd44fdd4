/*
 * Base panel for IntelleCal controls that are tied to one cmdPort device. The constructor builds a
 * titled border from a label or button and registers with the global settings.
 * setCmdPortDeviceInfo then leaves any former device, listens on the value map for each key of
 * getKnownCmdKeys and calls the subclass hooks for watches, triggers and the device info, in that
 * order. getValueMode and cleanValueMode split value strings from the device into a mode and a
 * value, adding a status-bar note for each mode. quit must run to drop the settings observer and
 * the device listeners.
 */
package tsx.intelleCal.gui.components;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.ComponentTitledBorder;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.defs.Colors;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.ValueMode;
import tsx.intelleCal.gui.helpers.IntelleCalStatusBar;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * Base of every part of the IntelleCal window that follows values of the IntelleCal PC. It frames
 * itself with a titled border whose title is a label, a toggle button or a check box (the border
 * button), listens to the value map for its known keys and asks the PC to watch them once the
 * device info is set. It applies the expert mode whenever the setting changes, until quit.
 */
public abstract class IntelleCalComponent extends JPanel
		implements PropertyChangeListener, Shutdown, ExpertModeCapable, ValueMode.ValueModeDecoder, Observer {

	/**
	 * Chooses the border's title: a plain label, or a toggle button or check box that becomes the
	 * border button.
	 */
	public enum IntelleCalComponentMode {
		Label, ToggleButton, CheckBox
	}

	/** False while values from the device are applied, so listeners don't send them back. */
	protected final AtomicBoolean setByUser = new AtomicBoolean(true);
	protected volatile CmdPortDeviceInfo cmdPortDeviceInfo;
	protected volatile boolean inOperatorMode = false;
	protected volatile IntelleCalContentPane.GuiMode guimode = IntelleCalContentPane.GuiMode.ControlMode;
	protected IntelleCalSetupGroupSteps.SetupStepState setupStepState = IntelleCalSetupGroupSteps.SetupStepState.Todo;
	/**
	 * May be null; the border button joins it only in the two button modes.
	 */
	protected final ButtonGroup btnGrp;
	protected final Color defaultBorderColor = Colors.DefaultBorderColor;
	protected final Color defaultBorderTextColor = Colors.DefaultBorderTextColor;
	protected final Font defFont;
	protected final Font hoverFont;

	private final IntelleCalSetupGroupSteps setupStep;
	private final ComponentTitledBorder titledBorder;
	private final AbstractButton borderBtn;
	private IntelleCalStatusBar statusBar;

	public IntelleCalComponent(IntelleCalComponentMode mode, ButtonGroup btnGrp, String title, IntelleCalSetupGroupSteps step) {
		this.btnGrp = btnGrp;
		this.setupStep = step;
		JComponent titleComp;
		switch (mode) {
		case ToggleButton:
			borderBtn = new JToggleButton(title);
			titleComp = borderBtn;
			break;
		case CheckBox:
			borderBtn = new JCheckBox(title);
			titleComp = borderBtn;
			break;
		default:
			borderBtn = null;
			titleComp = new JLabel(title);
		}
		if (btnGrp != null && borderBtn != null)
			btnGrp.add(borderBtn);
		// The title font is one point smaller than the title component's default, and hoverFont is
		// that font in bold.
		defFont = titleComp.getFont().deriveFont(titleComp.getFont().getSize() - 1f);
		hoverFont = defFont.deriveFont(defFont.getStyle() | Font.BOLD);
		titleComp.setFont(defFont);
		titleComp.setForeground(defaultBorderTextColor);
		titledBorder = new ComponentTitledBorder(titleComp, this);
		titledBorder.setBorderColor(defaultBorderColor);
		titledBorder.setTextColor(defaultBorderTextColor);
		setBorder(titledBorder);
		// This registration keeps the panel in the global observable until quit removes it.
		GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only setting keys ending in ATTR_GLOBAL_EXPERT reapply the expert mode; other setting
		// changes are ignored.
		if (arg instanceof String && ((String) arg).endsWith(GlobalSettings.ATTR_GLOBAL_EXPERT))
			applyExpertMode();
	}

	protected abstract List<String> getKnownCmdKeys();

	protected abstract void addWatchesToHandler();

	protected abstract void addTriggersToHandler();

	protected abstract void removeWatchesFromHandler();

	/** Called once the device info is set and its handler exists. */
	protected abstract void applyCmdPortDeviceInfo();

	protected abstract void applyOperatorMode(boolean inOpMode);

	public abstract void applyLock(String lockName);

	public abstract void applyState(IntelleCalSetupGroupSteps.SetupStepState state);

	public abstract void enableInnerComps(boolean enable);

	public abstract void enableComponent(boolean enable);

	public abstract void applyDisconnect();

	@Override
	public ComponentTitledBorder getBorder() {
		return titledBorder;
	}

	public AbstractButton getBorderBtn() {
		return borderBtn;
	}

	public IntelleCalSetupGroupSteps getSetupStep() {
		return setupStep;
	}

	public IntelleCalSetupGroupSteps.SetupStepState getSetupStepState() {
		return setupStepState;
	}

	public boolean isExpertMode() {
		// Reads the global expert setting for "intelleCal".
		return GlobalSettings.isExpertMode("intelleCal");
	}

	public void setStatusBar(IntelleCalStatusBar statusBar) {
		this.statusBar = statusBar;
	}

	public void setGuiMode(IntelleCalContentPane.GuiMode guimode) {
		this.guimode = guimode;
	}

	public void setOperatorMode(boolean inOpMode) {
		// The flag is stored before the hook runs, so applyOperatorMode already sees
		// inOperatorMode set.
		inOperatorMode = inOpMode;
		applyOperatorMode(inOpMode);
	}

	/** Whether the user may select this step. */
	public void setEditable(boolean editable) {
		enableComponent(editable);
	}

	/**
	 * Leaves a former device, then listens to the known keys of the new one and asks it to watch
	 * them.
	 */
	public void setCmdPortDeviceInfo(CmdPortDeviceInfo info) {
		detach();
		// The field is stored even when it is null or has no handler, in which case a later detach
		// has nothing to remove.
		cmdPortDeviceInfo = info;
		if (info == null || info.getHandler() == null)
			return;
		for (String key : getKnownCmdKeys())
			info.getHandler().getValueMap().addPropertyChangeListener(key, this);
		// The order is listeners, then watches, then triggers, then applyCmdPortDeviceInfo, and
		// the hooks run only when a handler is present.
		addWatchesToHandler();
		addTriggersToHandler();
		applyCmdPortDeviceInfo();
	}

	private void detach() {
		if (cmdPortDeviceInfo == null || cmdPortDeviceInfo.getHandler() == null)
			return;
		// Watches go before the listeners; cmdPortDeviceInfo itself is left as it was and is
		// replaced by the caller.
		removeWatchesFromHandler();
		for (String key : getKnownCmdKeys())
			cmdPortDeviceInfo.getHandler().getValueMap().removePropertyChangeListener(key, this);
	}

	protected void sendCmd(CmdPortCmdType cmdType, String key, String value) {
		try {
			// Without a device or a handler the command is dropped silently; an unsupported type
			// only prints to stderr.
			if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getHandler() != null)
				cmdPortDeviceInfo.getHandler().send(cmdType, key, value);
		} catch (UnsupportedCmdTypeException ex) {
			System.err.println("UnsupportedCmdTypeException in " + getClass().getSimpleName() + " for: " + cmdType.cmd());
		}
	}

	/**
	 * "5;denied" gives denied and "5", "5;accepted" or "5" gives accepted and "5". A bare "locked" has no
	 * value to apply, so its val is empty.
	 */
	@Override
	public ValueModeDec cleanValueMode(String varName, String mapVal, String leastSetVal) {
		ValueMode vm = getValueMode(mapVal);
		// Removes the ";mode" suffix by text replacement, so "5;changed" becomes "5"; a bare
		// "locked" has no semicolon, so it survives this step.
		String val = mapVal.replace(";".concat(vm.name()), "");
		switch (vm) {
		case locked:
			// The check ignores case, as getValueMode does, so "LOCKED" also yields an empty
			// value.
			if (val.equalsIgnoreCase(ValueMode.locked.name()))
				val = "";
			// applyLock gets the variable's name, not its value.
			applyLock(varName);
			showValueInfo("Value " + varName + " is currently locked and can not be set.");
			break;
		case denied:
			showValueInfo("Setting value " + varName + " to " + leastSetVal + " has been denied. Resetting value to " + val);
			break;
		case changed:
			showValueInfo("Setting value " + varName + " to " + leastSetVal + " is not allowed. Setting value to " + val);
			break;
		case unchanged:
			showValueInfo("Value " + varName + " has already been set to " + leastSetVal);
			break;
		default:
			break;
		}
		return new ValueModeDec(vm, val);
	}

	@Override
	public ValueMode getValueMode(String mapVal) {
		String[] split = mapVal.split(";");
		// Only the part after the first semicolon counts, and it must spell a ValueMode name
		// exactly or valueOf throws IllegalArgumentException; "5;denied;x" still gives denied.
		if (split.length > 1)
			return ValueMode.valueOf(split[1]);
		// Without a suffix, only a bare "locked" in any case is locked, while "5" is accepted.
		return split.length == 1 && split[0].equalsIgnoreCase(ValueMode.locked.name()) ? ValueMode.locked : ValueMode.accepted;
	}

	private void showValueInfo(String info) {
		// Notes are dropped until setStatusBar has been called.
		if (statusBar != null)
			statusBar.addInfo(info);
	}

	@Override
	public void quit() {
		// cmdPortDeviceInfo stays set after quit; only the settings observer, the watches and the
		// listeners are removed.
		GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
		detach();
	}
}
