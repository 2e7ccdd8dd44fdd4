/*
 * Builds the application's menu bar and turns menu clicks into property-change events for whoever
 * listens on the bar. The constructor lays out File, View and Extras menus. Save, Load and
 * Configure clicks are re-fired as property changes named after their command, while the
 * expert-mode checkbox writes straight into GlobalSettings. Global-settings notifications arrive
 * through update, which keeps the checkbox and the expert indicator on the bar in step with the
 * stored setting.
 */
package tsx.intelleCal.gui.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Observable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.components.FlexMenuBar;

/**
 * Menu bar implementation (menu/submenu definitions) for application UI.
 */
public class IntelleCalMenuBar extends FlexMenuBar {

	public final static String COMMAND_SAVE = "Save";
	public final static String COMMAND_LOAD = "Load";
	public final static String COMMAND_SHOW_SETTINGS = "Configure...";
	/**
	 * One shared listener serves every item, so handleActions tells items apart only by their
	 * action command string.
	 */
	private final ActionListener menuListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			handleActions(e);
		}
	};
	private JMenuItem saveMenuItem;
	private JMenuItem loadMenuItem;
	private JCheckBoxMenuItem expertMode;

	public IntelleCalMenuBar(String address) {
			super(address, FlexMenuBar.ANY);
			createMenuBar();
			observeGlobalSettings();
	} // end constructor

	// --- private: initializing
	private void createMenuBar() {
		createFileMenu(false);

		// Save and Load exist only in developer mode; otherwise saveMenuItem and loadMenuItem stay
		// null, so any code touching them must allow for that.
		if (GlobalSettings.isDeveloperMode()) {
			saveMenuItem = new JMenuItem(COMMAND_SAVE);
			saveMenuItem.setMnemonic(KeyEvent.VK_S);
			saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
			saveMenuItem.setActionCommand(COMMAND_SAVE);
			saveMenuItem.addActionListener(menuListener);

			loadMenuItem = new JMenuItem(COMMAND_LOAD);
			loadMenuItem.setMnemonic(KeyEvent.VK_L);
			loadMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
			loadMenuItem.setActionCommand(COMMAND_LOAD);
			loadMenuItem.addActionListener(menuListener);
			// Both items start disabled, and nothing in this class enables them.
			loadMenuItem.setEnabled(false);
			saveMenuItem.setEnabled(false);

			addItemToFileMenu(saveMenuItem);
			addItemToFileMenu(loadMenuItem);
		}
		
		addSeparatorToFileMenu();
		addExitItem();

		addViewMenu();
		addExtrasMenu();

		// Sets the indicator once at startup from the stored expert state; later changes arrive
		// through applyGlobalSettingsUpdate.
		showExpertMode();
	}

	private void addViewMenu() {
		JMenu viewMenu = new JMenu("View");

		expertMode = FlexCCUtilities.createExpertMenuItem(menuListener, "threshold");
		viewMenu.add(expertMode);

		add(viewMenu);
	}

	private void addExtrasMenu() {
		JMenu extrasMenu = new JMenu("Extras");

		JMenuItem configure = FlexCCUtilities.createMenu(COMMAND_SHOW_SETTINGS, COMMAND_SHOW_SETTINGS, null, null, menuListener);
		extrasMenu.add(configure);

		add(extrasMenu);
	} // end addExtrasMenu()

	// --- private: processing
	private void handleActions(ActionEvent e) {
		if (e.getActionCommand().equalsIgnoreCase(COMMAND_SAVE)) {
			// Old value false and new value true always differ, so a property change fires on
			// every click, not only the first.
			firePropertyChange(COMMAND_SAVE, false, true);
		} else if (e.getActionCommand().equalsIgnoreCase(COMMAND_LOAD)) {
			firePropertyChange(COMMAND_LOAD, false, true);
		} else if (e.getActionCommand().equalsIgnoreCase(COMMAND_LOAD)) {
			firePropertyChange(COMMAND_LOAD, false, true);
		} else if(e.getActionCommand().equalsIgnoreCase(COMMAND_SHOW_SETTINGS)) {
			firePropertyChange(COMMAND_SHOW_SETTINGS,false, true);
		} else if(e.getActionCommand().startsWith("expert")) {
			GlobalSettings.setLocalExpertMode("intelleCal", expertMode.isSelected());
		} // end else if expert
	} // end handleActions(ActionEvent)

	private void showExpertMode() {
		boolean state = GlobalSettings.isExpertMode("intelleCal");
		FlexCCUtilities.showExpertModeIndicatorOnMenuBar(this, state);
	}

	/** handles messages from GLOBAL_SETTINGS_OBERVABLE. Called by update. */
	public void applyGlobalSettingsUpdate(String msg) {
		// recognized: global, {application key}
		if (msg.endsWith("intelleCal") || msg.endsWith("global")) {
			// The checkbox is touched only when it differs from the stored state, but the
			// indicator is refreshed either way; e.g. message "global" with stored local expert
			// true and the box unchecked checks the box.
			boolean lexpert = GlobalSettings.isLocalExpertMode("intelleCal");
			if (lexpert != expertMode.isSelected()) {
					expertMode.setSelected(lexpert);
			}
			showExpertMode();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {
			if (arg != null && arg instanceof String) {
				applyGlobalSettingsUpdate((String)arg);
			}
			if (GlobalSettings.isDeveloperMode()) {
				System.out.println("GLOBAL_SETTINGS_OBERVABLE -> IntelleCalMenubar received: " + arg + "\n");
			}
		}
	} // end update

} // end class
