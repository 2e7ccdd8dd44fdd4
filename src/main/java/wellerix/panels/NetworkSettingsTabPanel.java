/*
 * Shows a two-tab Swing panel, "Network" and "Name", where each tab stacks one editor per
 * NetworkDevice: a NetworkSettingsPanel or a DeviceNamePanel. Constructors build the widgets in
 * initComponents and then fill both stacks, either from a list through setDevices or, for one
 * device, after initiateSingleItemView has removed the scroll panes and button rows. Each editor's
 * property changes whose names start with "msg" are re-fired from this panel. The apply-all
 * buttons call apply on every editor in their tab and then fire a "msgshow" message. quit stops
 * the editors and devices and empties the shared device list, so setDevices can fill the panel
 * again.
 */
package wellerix.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

import wellerix.basics.NetworkDevice;
import wellerix.basics.NetworkSettings;

public final class NetworkSettingsTabPanel extends JPanel {

    private static final int CHASSIS_SETTINGS_MODE = 0;
    private static final int NETWORK_SETTINGS_MODE = 1;
    /**
     * In CHASSIS_SETTINGS_MODE the item factories place each editor by its device number; in the
     * other mode they simply append it.
     */
    private int mode = CHASSIS_SETTINGS_MODE;

    /**
     * Every device passed to setDevices or the single-device constructor accumulates here until
     * quit clears it. The same list object is handed to NetworkCommonSettingsPanel.
     */
    private final List<NetworkDevice> devices = new LinkedList<>();

    private NetworkCommonSettingsPanel commonSettings;
    private JButton applyAllNamesBtn;
    private JButton applyAllNetworksBtn;
    private JPanel commonSettingsPanel;
    private JPanel nameBackPanel;
    private JScrollPane nameScrollPane;
    private JPanel nameTabBtnsPanel;
    private JPanel nameTabPanel;
    private JPanel networkBackPanel;
    private JScrollPane networkScrollPane;
    private JTabbedPane networkSettingsTabPanel;
    private JPanel networkTabBtnsPanel;
    private JPanel networkTabPanel;

    public NetworkSettingsTabPanel() {
        // The empty list creates no editors and no common settings panel.
        this(new LinkedList());
    }

    public NetworkSettingsTabPanel(List<NetworkDevice> devices) {
        initComponents();

        // Makes arrow and wheel scrolling move 10 units per step in both tabs.
        this.nameScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        this.networkScrollPane.getVerticalScrollBar().setUnitIncrement(10);

        setDevices(devices);
    }

    public NetworkSettingsTabPanel(NetworkDevice device) {
        initComponents();

        // The single-device path never runs createAllItems, so no common settings panel is
        // created. Its slot lives in the removed button row in any case.
        initiateSingleItemView();

        this.devices.add(device);
        createNameItem(device);
        createNetworkItem(device);
    }

    /**
     * Moves each back panel straight into the CENTER of its tab and drops the button row, so the
     * single editor shows without a scroll bar or apply-all button. Adding a back panel to its tab
     * panel also takes it out of the scroll pane's viewport, because a Swing component has only
     * one parent.
     */
    private void initiateSingleItemView() {
        nameTabPanel.remove(nameScrollPane);
        nameScrollPane.remove(nameBackPanel);
        nameTabBtnsPanel.setVisible(false);
        nameTabPanel.remove(nameTabBtnsPanel);
        nameTabPanel.add(nameBackPanel, BorderLayout.CENTER);

        networkTabPanel.remove(networkScrollPane);
        networkScrollPane.remove(networkBackPanel);
        networkTabBtnsPanel.setVisible(false);
        networkTabPanel.remove(networkTabBtnsPanel);
        networkTabPanel.add(networkBackPanel, BorderLayout.CENTER);

    }

    /**
     * Builds one editor per device in each tab. The common settings panel is only added when the
     * given list has more than one device, but it is built over the whole devices field, which may
     * also hold devices from earlier calls.
     */
    private void createAllItems(List<NetworkDevice> list) {
        for (NetworkDevice device : list) {
            createNameItem(device);

            createNetworkItem(device);
        }

        if (list.size() > 1) {
            commonSettings = new NetworkCommonSettingsPanel(devices);
            commonSettingsPanel.add(commonSettings, BorderLayout.CENTER);
        }
    }

    private DeviceNamePanel createNameItem(NetworkDevice device) {
        DeviceNamePanel item = new DeviceNamePanel(device);
        item.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });

        if (this.mode == CHASSIS_SETTINGS_MODE) {
            //Order items by device number
            int index = device.getDeviceNumber();

            // Device number 0 or a number past the current count is appended; any other number is
            // used as the insert position. For example, with two items already shown, device 1 is
            // inserted at index 1, between them, while device 5 is appended.
            if (index == 0 || index > nameBackPanel.getComponentCount()) {
                nameBackPanel.add(item);
            } else {
                nameBackPanel.add(item, index);
            }
        } else {
            nameBackPanel.add(item);
        }
        return item;
    }

    private NetworkSettingsPanel createNetworkItem(NetworkDevice device) {
        NetworkSettingsPanel item = new NetworkSettingsPanel(device);
        item.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });

        if (this.mode == CHASSIS_SETTINGS_MODE) {
            int index = device.getDeviceNumber();

            // Uses the same placement rule as the name tab, so a device's two editors get the same
            // position whenever both stacks hold the same items.
            if (index == 0 || index > networkBackPanel.getComponentCount()) {
                networkBackPanel.add(item);
            } else {
                networkBackPanel.add(item, index);
            }
        } else {
            networkBackPanel.add(item);
        }
        return item;
    }

    /**
     * Calls apply on every editor in the Name tab, whether or not it was changed; non-editor
     * components are skipped.
     */
    private void applyAllNameChanges() {
        //Apply modified items
        for (Component c : nameBackPanel.getComponents()) {
            if (c instanceof NetworkSettings) {
                ((NetworkSettings) c).apply();
            }
        }
    }

    private void applyAllNetworkChanges() {
        //Apply modified items
        for (Component c : networkBackPanel.getComponents()) {
            if (c instanceof NetworkSettings) {
                ((NetworkSettings) c).apply();
            }
        }
    }

    /**
     * Linear search of the Name tab by identifier, ignoring case; returns null if no editor
     * matches.
     */
    private NetworkSettings getNameItem(String ip) {
        for (Component c : nameBackPanel.getComponents()) {
            if (c instanceof NetworkSettings && ip.equalsIgnoreCase(((NetworkSettings) c).getIdentifier())) {
                return (NetworkSettings) c;
            }
        }

        return null;
    }

    /**
     * Same search over the Network tab, returning null when nothing matches.
     */
    private NetworkSettings getNetworkItem(String name) {
        for (Component c : networkBackPanel.getComponents()) {
            if (c instanceof NetworkSettingsPanel && name.equalsIgnoreCase(((NetworkSettings) c).getIdentifier())) {
                return (NetworkSettings) c;
            }
        }

        return null;
    }

    /**
     * Only "msg"-prefixed events are passed on to this panel's listeners. Other property changes
     * from the editors, such as ordinary component bound properties, stay local.
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) {
        if (evt.getPropertyName().startsWith("msg")) {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * Stops every editor and its device, and drops the devices and their common settings, so the
     * next setDevices starts afresh.
     */
    public void quit() {
        //Clearing components
        for (Component c : networkBackPanel.getComponents()) {
            // Each editor's quit runs before it is hidden and removed, so it can stop its own work
            // while still attached.
            if (c instanceof NetworkSettings) {
                ((NetworkSettings) c).quit();
                c.setVisible(false);
                networkBackPanel.remove(c);
                c = null;
            }
        }
        for (Component c : nameBackPanel.getComponents()) {
            if (c instanceof NetworkSettings) {
                ((NetworkSettings) c).quit();
                c.setVisible(false);
                nameBackPanel.remove(c);
                c = null;
            }
        }

        //Clear devices
        for (NetworkDevice device : devices) {
            // Devices are stopped after their editors.
            device.quit();
        }
        devices.clear();
        // Emptying the holder lets a later createAllItems add a fresh common settings panel to its
        // CENTER slot.
        commonSettingsPanel.removeAll();
        commonSettings = null;

        repaint();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        networkSettingsTabPanel = new JTabbedPane();
        networkTabPanel = new JPanel();
        networkScrollPane = new JScrollPane();
        networkBackPanel = new JPanel();
        networkTabBtnsPanel = new JPanel();
        applyAllNetworksBtn = new JButton();
        commonSettingsPanel = new JPanel();
        nameTabPanel = new JPanel();
        nameScrollPane = new JScrollPane();
        nameBackPanel = new JPanel();
        nameTabBtnsPanel = new JPanel();
        applyAllNamesBtn = new JButton();

        setLayout(new BorderLayout());

        networkSettingsTabPanel.setMinimumSize(new Dimension(500, 180));
        networkSettingsTabPanel.setPreferredSize(new Dimension(500, 180));

        networkTabPanel.setLayout(new BorderLayout());

        // Keeping the scroll bar always shown keeps the viewport width fixed as editors are added.
        networkScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // PAGE_AXIS stacks the editors top to bottom, so a component index in the back panel is
        // also its on-screen position.
        networkBackPanel.setLayout(new BoxLayout(networkBackPanel, BoxLayout.PAGE_AXIS));
        networkScrollPane.setViewportView(networkBackPanel);

        networkTabPanel.add(networkScrollPane, BorderLayout.CENTER);

        networkTabBtnsPanel.setLayout(new GridBagLayout());

        applyAllNetworksBtn.setFont(applyAllNetworksBtn.getFont().deriveFont(10.0F));
        applyAllNetworksBtn.setText("Apply All Network Changes");
        applyAllNetworksBtn.setToolTipText("Applies each new network setting.");
        applyAllNetworksBtn.setMargin(new Insets(2, 5, 2, 5));
        applyAllNetworksBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyAllNetworksBtnActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        networkTabBtnsPanel.add(applyAllNetworksBtn, gridBagConstraints);

        commonSettingsPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Fill BOTH and weight 1 give the common settings slot all spare space in the row, leaving
        // the button at its preferred size, anchored right.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        networkTabBtnsPanel.add(commonSettingsPanel, gridBagConstraints);

        networkTabPanel.add(networkTabBtnsPanel, BorderLayout.SOUTH);

        networkSettingsTabPanel.addTab("Network", networkTabPanel);

        nameTabPanel.setLayout(new BorderLayout());

        nameScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        nameBackPanel.setLayout(new BoxLayout(nameBackPanel, BoxLayout.PAGE_AXIS));
        nameScrollPane.setViewportView(nameBackPanel);

        nameTabPanel.add(nameScrollPane, BorderLayout.CENTER);

        nameTabBtnsPanel.setLayout(new GridBagLayout());

        applyAllNamesBtn.setFont(applyAllNamesBtn.getFont().deriveFont(10.0F));
        applyAllNamesBtn.setText("Apply All Name Changes");
        applyAllNamesBtn.setToolTipText("Applies each new name.");
        applyAllNamesBtn.setMargin(new Insets(2, 5, 2, 5));
        applyAllNamesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyAllNamesBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        nameTabBtnsPanel.add(applyAllNamesBtn, gridBagConstraints);

        nameTabPanel.add(nameTabBtnsPanel, BorderLayout.SOUTH);

        networkSettingsTabPanel.addTab("Name", nameTabPanel);

        add(networkSettingsTabPanel, BorderLayout.CENTER);
    }

    private void applyAllNetworksBtnActionPerformed(ActionEvent evt) {
        applyAllNetworkChanges();
        // A null old value means the event is always delivered to listeners, even when the same
        // text is sent twice.
        firePropertyChange("msgshow", null, "All changed Network Settings have been applied");
    }

    private void applyAllNamesBtnActionPerformed(ActionEvent evt) {
        applyAllNameChanges();
        firePropertyChange("msgshow", null, "All changed SIP names have been applied");
    }

    public void setDevices(List<NetworkDevice> devices) {
        // Appends to the devices already held, so calling this twice without quit adds a second
        // set of editors beside the first.
        this.devices.addAll(devices);
        createAllItems(devices);
    }

    @Override
    public void setEnabled(boolean enable) {
        // Passes the flag to every editor in both tabs, to both apply buttons, and to the common
        // settings panel if one was created.
        super.setEnabled(enable);
        //Update modified items
        for (Component c : nameBackPanel.getComponents()) {
            if (c instanceof NetworkSettings) {
                ((NetworkSettings) c).setEnabled(enable);
            }
        }
        for (Component c : networkBackPanel.getComponents()) {
            if (c instanceof NetworkSettings) {
                ((NetworkSettings) c).setEnabled(enable);
            }
        }
        applyAllNamesBtn.setEnabled(enable);
        applyAllNetworksBtn.setEnabled(enable);
        if (commonSettings != null) {
            commonSettings.setEnabled(enable);
        }
    }

    /**
     * Hands each editor the label whose text equals its device number, ignoring case; for example,
     * device 4 gets the label reading "4". The first match wins. Every child of labels is cast to
     * JLabel, so any other component type there throws ClassCastException.
     */
    public void setChassisLabels(JPanel labels) {
        for (Component c : nameBackPanel.getComponents()) {
            if (c instanceof DeviceNamePanel) {
                DeviceNamePanel tmp = ((DeviceNamePanel) c);
                for (Component l : labels.getComponents()) {
                    if (((JLabel) l).getText().equalsIgnoreCase(String.valueOf(tmp.getDevice().getDeviceNumber()))) {
                        tmp.setChassisLabel((JLabel) l);
                        break;
                    }
                }
            }
        }
        for (Component c : networkBackPanel.getComponents()) {
            if (c instanceof NetworkSettingsPanel) {
                NetworkSettingsPanel tmp = ((NetworkSettingsPanel) c);
                for (Component l : labels.getComponents()) {
                    if (((JLabel) l).getText().equalsIgnoreCase(String.valueOf(tmp.getDevice().getDeviceNumber()))) {
                        tmp.setChassisLabel((JLabel) l);
                        break;
                    }
                }
            }
        }
    }
}
