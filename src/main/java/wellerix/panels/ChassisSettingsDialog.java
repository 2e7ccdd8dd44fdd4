package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import wellerix.basics.XPortHandler;

import zennotra.tb2basics.WindowTypes;

/**
 * This dialog offers the possibility to configure the chassis.
 * 
 */

public class ChassisSettingsDialog extends JDialog {

	//
	// The networkSettingsCommPanel is used to chassis configuration.
	//
	private NetworkSettingsCommPanel networkSettingsCommPanel;

	//
	// The constructor for the dialog. The parent-frame and the modal variable
	// are handed to the JDialog constructor.
	//
	// To create the dialog only create a new instance.
	//
	// PARAMS:
	// - parent needed to position the dialog on the screen.
	// Can be null, which means that the dialog is not
	// positioned.
	// - modal inherited from parent-contructor
	//
	public ChassisSettingsDialog(Frame parent, boolean modal) {

		// Initialize the dialog:
		super(parent, modal);

		initComponents();

		//
		// The configuration of the chassis will be handled by the
		// networkSettingsCommPanel class, which is added to the dialog.
		//
		networkSettingsCommPanel = new NetworkSettingsCommPanel("chassissets");
		getContentPane().add(networkSettingsCommPanel, BorderLayout.CENTER);
		setTitle(WindowTypes.GET_WINDOWNAME_TO_TYPE("chassissets"));

		//
		// The dialog should only have the preferred size of the panel
		// plus a little border.
		//
		Dimension dim = networkSettingsCommPanel.getPreferredSize();
		// The size is the panel size plus 20 px width and 30 px height, so a 400x300 panel gives a
		// 420x330 dialog. The minimum equals it, so the dialog cannot be shrunk below that.
		setPreferredSize(new Dimension((int) dim.getWidth() + 20,
				(int) dim.getHeight() + 30));
		setMinimumSize(getPreferredSize());
		setSize(new Dimension((int) dim.getWidth() + 20,
				(int) dim.getHeight() + 30));

		// The offset is w - w/2 - w/4 of the parent, with integer division. A parent at (100, 50)
		// sized 800x600 puts the dialog at (300, 200). Without a parent no location is set.
		if (parent != null) {
			//
			// It is placed over the parent-frame.
			//
			setLocation(parent.getX() + parent.getWidth() - parent.getWidth()
					/ 2 - parent.getWidth() / 4, parent.getY()
					+ parent.getHeight() - parent.getHeight() / 2
					- parent.getHeight() / 4);
		}

		// Need a quit on dialog-close
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				networkSettingsCommPanel.quit();
				dispose();
			}
		});

		// Need a quit on esc pressed
		final Action actionListener = new AbstractAction() {

			// dispose does not raise windowClosing, so the Escape path must call quit itself.
			public void actionPerformed(ActionEvent actionEvent) {
				networkSettingsCommPanel.quit();
				dispose();
			}
		};
		// WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child has the focus.
		this.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		this.rootPane.getActionMap().put("ESCAPE", actionListener);

	}

	// This method is called from within the constructor to initialise the form.
	private void initComponents() {

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * These setters forward to the panel, which exists from the constructor on.
	 */
	public void setPreSelection(String preselection) {
		networkSettingsCommPanel.setPreSelection(preselection);
	}

	public void setBettyBrowser(BettyBrowser bb) {
		networkSettingsCommPanel.setBettyBrowser(bb);
	}

	public void setXPortHandler(XPortHandler xpHandler) {
		networkSettingsCommPanel.setXPortHandler(xpHandler);
	}

}
