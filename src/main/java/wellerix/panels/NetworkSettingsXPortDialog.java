/*
 * Shows a NetworkSettingsXPortPanel in a dialog sized from the panel's preferred size and centred
 * on the parent window when one is given. There are three ways to close it: the window close
 * button, the Escape key, and a "close" property change fired by the panel. Each one calls the
 * panel's quit and then dispose. The two setters pass the XPort component and handler straight
 * through to the panel.
 */
package wellerix.panels;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;

import zennotra.tb2basics.WindowTypes;

public class NetworkSettingsXPortDialog extends JDialog {

    private NetworkSettingsXPortPanel netSetXportPanel;

    /**
     * Creates an instance of this Dialog
     *
     */
    public NetworkSettingsXPortDialog(Window parent, boolean modal) {
        // true gives APPLICATION_MODAL, which blocks all other windows of the application; false
        // gives MODELESS.
        super(parent, modal ? Dialog.ModalityType.APPLICATION_MODAL
                : Dialog.ModalityType.MODELESS);
        // Runs before the panel is added, so its pack sizes an empty content pane; the real size
        // is set explicitly below.
        initComponents();

        netSetXportPanel = new NetworkSettingsXPortPanel();

        getContentPane().add(netSetXportPanel, BorderLayout.CENTER);

        setTitle(WindowTypes.GET_WINDOWNAME_TO_TYPE("xportnetsets"));

        Dimension dim = netSetXportPanel.getPreferredSize();
        // Adds 20 pixels of width and 30 of height to the panel's size for the dialog frame; a
        // 400x300 panel gives a 420x330 dialog.
        setPreferredSize(new Dimension((int) dim.getWidth() + 20, (int) dim.getHeight() + 30));
        setMinimumSize(getPreferredSize());
        setSize(new Dimension((int) dim.getWidth() + 20, (int) dim.getHeight() + 30));
        if (parent != null) {
            // Centres the dialog using the panel's size rather than the dialog's. A parent at x
            // 100 with width 800 and a panel width of 400 gives x = 100 + 400 - 200 = 300.
            setLocation(parent.getX() + (parent.getWidth() / 2) - ((int) dim.getWidth() / 2), parent.getY() + (parent.getHeight() / 2) - ((int) dim.getHeight() / 2));
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                netSetXportPanel.quit();
                dispose();
            }
        });


        Action actionListener = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                netSetXportPanel.quit();
                dispose();
            }
        };

        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);

        netSetXportPanel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The "close" name is matched ignoring case; the panel's other property changes
                // are ignored.
                if (evt.getPropertyName().equalsIgnoreCase("close")) {
                    handlePropertychangeToClose();
                }
            }
        });
    }

    private void handlePropertychangeToClose() {
        netSetXportPanel.quit();
        dispose();
    }

    private void initComponents() {

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Keeps the modality that the constructor chose.
        setModal(isModal());
        // Fixed size; the minimum size set in the constructor matches the preferred size.
        setResizable(false);

        pack();
    }

    public void setXPortComponent(XPortComponent xpc) {
        this.netSetXportPanel.setXPortComponent(xpc);
    }

    public void setXPortHandler(XPortHandler xph) {
        this.netSetXportPanel.setXPortHandler(xph);
    }

}
