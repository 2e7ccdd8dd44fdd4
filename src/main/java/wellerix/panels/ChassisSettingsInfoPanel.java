/*
 * Swing panel that shows a chassis's serial number (SNR), name and backplane revision, lets the
 * user edit the name, and in factory mode also the SNR and revision, then sends changes as
 * parameter orders through a StateUpdate. The last known values live in currentSNR, currentName
 * and currentRev, apart from the edit widgets: the setters update them and the border title, and
 * they overwrite an editor only when it is not focused. The panel observes its own StateUpdate,
 * which feeds parameter, connection and reboot changes, and an XPortBrowser, which decides whether
 * the chassis reset buttons are enabled. Connection and reboot state drive the icon in the panel
 * and an optional external chassis label. setStateUpdate must run before setChassisLabel, and
 * setXPortHandler before setEnabled(true), because those paths dereference su and xpHandler
 * without checks.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import wellerix.basics.NetworkSettings;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortHandler;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;

public class ChassisSettingsInfoPanel extends JPanel implements NetworkSettings, Observer
{
    
    /**
     * The title target for setBorderTitle; init takes it from the TitledBorder that initComponents
     * installs.
     */
    private javax.swing.border.TitledBorder border;
    
    /**
     * The connected and disconnected icons for connIconLabel, swapped only by
     * updateConnectionState.
     */
    private ImageIcon connIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));
    private ImageIcon disconnIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
    /**
     * The last values received from the device or applied by the user. Editors are compared
     * against these, and revert restores them; currentRev is an index into the revision combo box.
     */
    private String currentSNR = "";
    private int currentRev = 0;
    private String currentName = "";
    /**
     * Starts false, so a first setConnected(false) is a no-op and the disconnected icon set in
     * initComponents stays.
     */
    private boolean connected = false;
    private BettyDeviceDescriptor sip;
    private StateUpdate su;
    /**
     * These LED icons are loaded only in setChassisLabel; before that, chassisLabel is null and
     * the code that would use them is skipped.
     */
    private ImageIcon okIcon;
    private ImageIcon rbtIcon;
    private ImageIcon offlineIcon;
    /**
     * An optional label owned by another component; its tooltip text doubles as state, because the
     * "is offline" and "Reboot required!" markers are searched in it.
     */
    private JLabel chassisLabel;
    private XPortHandler xpHandler;
    /**
     * When false, the SNR and revision editors stay disabled whatever setEnabled is given, and
     * performApply sends only the name.
     */
    private boolean factoryMode = false;
    
    /**
     * Creates the panel without a device descriptor.
     */
    public ChassisSettingsInfoPanel()
    {
        
        // With no descriptor, init skips setConnected(true), so the panel starts in the
        // disconnected state.
        init();
    }
    
    /**
     * Creates the panel for the given device descriptor and marks it as connected.
     *
     */
    public ChassisSettingsInfoPanel(BettyDeviceDescriptor bc)
    {
        // Must be assigned before init(), since init checks sip to decide whether to mark the
        // panel connected.
        sip = bc;
        init();
    }
    
    /**
     * Widgets are built first because everything after it touches them. The final
     * setEnabled(false) also disables the apply and revert buttons that setConnected(true) may
     * just have enabled.
     */
    private void init()
    {
        initComponents();
        
         applyFactoryMode();
         initRebootLabel();
         
        // initComponents installs a TitledBorder, so normally the first branch runs; the fallback
        // border is not installed on the panel, so title changes would then not show.
        if(this.getBorder() instanceof TitledBorder)
         {
            this.border = (TitledBorder)this.getBorder();
        }
        else
        {
            this.border = BorderFactory.createTitledBorder("unknown");
        }
        
        // Dumps two descriptor extras to standard output, then marks the panel connected.
        if(sip != null)
        {
            System.out.println(sip.getBettyExtra("chassis"));
            System.out.println(sip.getBettyExtra("deviceinfo"));
            setConnected(true);
        }
        // Calling setEnabled(false) here is why enableChassisResetBtns must short-circuit:
        // xpHandler is still null during construction.
        setEnabled(false);
    }
    
    /**
     * The reboot label stays hidden until checkToReboot receives a non-zero flag.
     */
    private void initRebootLabel()
    {
        rbtLabel.setVisible(false);
    }
    
    /**
     * Runs only on a real transition, because setConnected returns early when the value is
     * unchanged.
     */
    private void updateConnectionState()
    {
        if(connected)
        {
            connIconLabel.setIcon(connIcon);
            // Back online: an offline label turns green again (a pending reboot has set its own).
            if(chassisLabel != null && chassisLabel.getToolTipText().endsWith(" is offline"))
            {
                chassisLabel.setToolTipText("Blade " + String.valueOf(sip.getDeviceNumber()));
                chassisLabel.setIcon(okIcon);
            }
        }
        else
        {
            // Offline: the external label is turned red with an "is offline" tooltip naming the
            // device number, or no number when there is no descriptor.
            connIconLabel.setIcon(disconnIcon);
            if(chassisLabel != null)
            {
                chassisLabel.setIcon(offlineIcon);
                String txt = (sip != null) ? (" " + String.valueOf(sip.getDeviceNumber())) : ("");
                chassisLabel.setToolTipText("Blade " + txt + " is offline");
            }
            // Called after the offline tooltip is set, so checkToReboot(0) finds no "Reboot
            // required!" and leaves the red state alone; it only hides rbtLabel.
            checkToReboot(0);
        }
        // Apply and revert follow the connection, though a later setEnabled call sets them again
        // from its own flag.
        enableRevertApplyBtn(connected);
    }
    
    private void enableRevertApplyBtn(boolean enable)
    {
        revertBtn.setEnabled(enable);
        applyBtn.setEnabled(enable);
    }
    
    /**
     * Reads super.isEnabled(), so the caller must have updated the panel's own enabled flag first,
     * as setEnabled does.
     */
    private void enableChassisResetBtns()
    {
        boolean isPanelEnabled = super.isEnabled();
        openResetCtrlBtn.setEnabled(isPanelEnabled);
        // Network settings also need the SNR assigned to an XPort and the browser to resolve that
        // XPort's MAC to a component. The && on isPanelEnabled keeps xpHandler untouched while the
        // panel is disabled.
        resetNetConfigBtn.setEnabled(isPanelEnabled && (xpHandler.isChassisAssigned(getChassisSNR()) && xpHandler.getXPortBrowser().getXPortForMac(xpHandler.getXPortForChassisID(currentSNR)) != null));
    }
    
    /**
     * In factory mode this only ever enables, and only for an enabled panel; disabling is left to
     * setEnabled. Outside factory mode both editors are always disabled.
     */
    private void applyFactoryMode()
    {
        if(factoryMode)
        {
            if(super.isEnabled())
            {
                chassisSNRTextField.setEnabled(true);
                chassisRevComboBox.setEnabled(true);
            }
        }
        else
        {
            chassisSNRTextField.setEnabled(false);
            chassisRevComboBox.setEnabled(false);
        }
        
    }
    
    /**
     * Each editor is trimmed and compared case-insensitively with its stored value. For example, a
     * name field of " rack7 " against currentName "Rack7" counts as unchanged and sends nothing. A
     * differing value is stored first through its setter, which also retitles the border, and is
     * then sent as an order.
     */
    private void performApply()
    {
        boolean changed = false;
        if(!currentName.equalsIgnoreCase(chassisNameTextField.getText().trim()))
        {
            setChassisName(chassisNameTextField.getText().trim());
            sendOrder("cnm", getIdentifier(), getChassisName());
            changed = true;
        }
        
        // The revision is sent as the combo index: 0 for "Revision A", 1 for "Revision B".
        if(factoryMode)
        {
            if(!currentSNR.equalsIgnoreCase(chassisSNRTextField.getText().trim()))
            {
                setChassisSNR(chassisSNRTextField.getText().trim());
                sendOrder("csn", getIdentifier(), getChassisSNR());
                changed = true;
            }
            if(currentRev != chassisRevComboBox.getSelectedIndex())
            {
                setChassisRevision(chassisRevComboBox.getSelectedIndex());
                sendOrder("cbr", getIdentifier(), getChassisRevision());
                changed = true;
            }
        }
        // The "ciw" order goes out once, after all the field orders, and only if at least one of
        // them was sent.
        if(changed)
        {
            sendOrder("ciw", getIdentifier(), "3210");
        }
    }
    
    /**
     * Any non-zero flag counts as a pending reboot. The contains checks make repeated calls
     * idempotent, so the tooltip and icon are rewritten only on a change of state.
     */
    private void checkToReboot(int reboot)
    {
        if(reboot == 0)
        {
            // Only a label showing the reboot marker is turned back to green; an offline label
            // keeps its red state.
            if(chassisLabel != null && chassisLabel.getToolTipText().contains("Reboot required!"))
            {
                chassisLabel.setToolTipText("Blade " + String.valueOf(sip.getDeviceNumber()));
                chassisLabel.setIcon(okIcon);
            }
            
            if(rbtLabel.isVisible())
            {
                rbtLabel.setVisible(false);
            }
        }
        else
        {
            // The HTML tooltip keeps the "Reboot required!" marker that the zero branch searches
            // for.
            if(chassisLabel != null && !chassisLabel.getToolTipText().contains("Reboot required!"))
            {
                chassisLabel.setToolTipText(new StringBuilder().append("<html><body>Blade ").append(String.valueOf(sip.getDeviceNumber())).append("<blockquote>").append("Reboot required!").append("</blockquote></body></html>").toString());
                chassisLabel.setIcon(rbtIcon);
            }
            
            if(!rbtLabel.isVisible())
            {
                rbtLabel.setVisible(true);
            }
        }
    }
    
    /**
     * Every notification refreshes the reboot flag and connection state from su, then copies the
     * one parameter named by arg. For example, arg "cnm" sets the name from su's "cnm" value,
     * while an unknown mnemonic refreshes only reboot and connection.
     */
    private void updateValues(String arg)
    {
        if(su == null)
        {
            return;
        }
        checkToReboot(su.getIntParam("rbt"));
        setConnected(su.isConnected());
        
        if(arg.equalsIgnoreCase("csn"))
        {
            setChassisSNR(su.getStringParam("csn"));
        }
        else if(arg.equalsIgnoreCase("cnm"))
        {
            setChassisName(su.getStringParam("cnm"));
        }
        else if(arg.equalsIgnoreCase("cbr"))
        {
            setChassisRevision(su.getIntParam("cbr"));
        }
    }
    
    
    
    /**
     * Applies the changed chassis name (and in factory mode SNR and revision) to the device.
     */
    @Override
    public void apply()
    {
        // Unlike the Apply button, this path does not fire the "msgshow" property change.
        performApply();
    }
    
    /**
     * Reverts the edited chassis name, SNR and revision back to the current values.
     */
    @Override
    public void revert()
    {
        // setSelectedIndex throws if currentRev is outside the combo's 0..1 range.
        chassisNameTextField.setText(currentName);
        chassisSNRTextField.setText(currentSNR);
        chassisRevComboBox.setSelectedIndex(currentRev);
    }
    
    /**
     * Sets the device descriptor and takes over its chassis SNR and name.
     */
    public void setBettyDeviceDescriptor(BettyDeviceDescriptor bc)
    {
        // A null descriptor is stored but leaves values and connection unchanged. A non-null one
        // copies the chassis ID and name, not the revision, and marks the panel connected.
        this.sip = bc;
        if(this.sip != null)
        {
            setChassisSNR(sip.getChassisID());
            setChassisName(sip.getChassisName());
            setConnected(true);
        }
    }
    
    public BettyDeviceDescriptor getBettyDeviceDescriptor()
    {
        return sip;
    }
    
    public void setStateUpdate(StateUpdate su)
    {
        // su must be non-null because it is dereferenced at once; registering makes update()
        // receive its parameter notifications.
        this.su = su;
        su.addObserver(this);
    }
    
    public StateUpdate getStateUpdate()
    {
        return su;
    }
    
    /**
     * Registers a label that shows the online and reboot state of this chassis.
     */
    @Override
    public void setChassisLabel(JLabel label)
    {
        // Stores the label and loads its LED icons, then needs su already set because the current
        // "rbt" value is read immediately to show any pending reboot.
        this.chassisLabel = label;
        okIcon = new ImageIcon(getClass().getResource("/wellerix/icons/green_led_small.png"));
        rbtIcon = new ImageIcon(getClass().getResource("/wellerix/icons/yellow_led_small.png"));
        offlineIcon = new ImageIcon(getClass().getResource("/wellerix/icons/red_led_small.png"));
        checkToReboot(su.getIntParam("rbt"));
    }
    
    @Override
    public String getIdentifier()
    {
        // The identifier is the Swing component name set by setIdentifier; it is passed along with
        // every order.
        return getName();
    }
    
    @Override
    public void quit()
    {
        // Disabling first runs enableChassisResetBtns with a false flag, so xpHandler is not
        // consulted there.
        setEnabled(false);
        
        if(xpHandler != null && xpHandler.isResetControlAlreadyOpen(getChassisSNR()))
        {
            if(xpHandler.getXPortBrowser() != null)
            {
                xpHandler.getXPortBrowser().deleteObserver(this);
            }
            // The window is the root pane's parent. The open reset control is closed only when
            // that window is its owner, and its XPortBrowser observer is dropped only when a reset
            // control is open for this SNR.
            Container con = super.getRootPane().getParent();
            Window w = null;
            if(con instanceof Window)
            {
                w = (Window)con;
            }
            // only quit the Reset Control Dialog when the window containing this panel is the owner of the
            // already open Reset Control.
            if(w != null && w.equals(xpHandler.getOpenResetCtrlDialog(getChassisSNR()).getOwner()))
            {
                xpHandler.getOpenResetCtrlDialog(getChassisSNR()).quit();
            }
        }
        
        // Clearing through the setters also retitles the border and blanks unfocused editors; this
        // must happen before su is dropped, because later notifications are ignored once su is
        // null.
        setChassisName("");
        setChassisSNR("");
        setChassisRevision(0);
        sip = null;
        // The panel detaches and quits the StateUpdate, so a new one must be given through
        // setStateUpdate before reuse.
        if(su != null)
        {
            su.deleteObserver(this);
            su.quit();
            su = null;
        }
    }
    
    
    @Override
    public void setConnected(boolean connected)
    {
        // The early return makes updateConnectionState run only on an actual change.
        if(connected == this.connected)
        {
            return;
        }
        this.connected = connected;
        updateConnectionState();
    }
    
    /**
     * Orders are silently dropped while no StateUpdate is attached; otherwise the mnemonic and
     * value go to su.setParam.
     */
    private void sendOrder(String mnemo, String ip, Object value)
    {
        if(su == null)
        {
            return;
        }
        
        su.setParam(mnemo, value);
    }
    
    @Override
    public void update(Observable o, Object arg)
    {
        // Only string notifications from this panel's own StateUpdate are handled, so another
        // StateUpdate this panel might still observe is ignored.
        if(o instanceof StateUpdate && su != null && o.equals(su) && arg instanceof String)
        {
            updateValues(String.valueOf(arg));
        }
        // Any XPortBrowser notification re-evaluates the reset buttons, since XPort assignment may
        // have changed.
        if(o instanceof XPortBrowser)
        {
            enableChassisResetBtns();
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds a GridBag layout: a status icon in row 0, SNR, name and revision rows 1 to 3, a
        // filler in row 4 and the button strip in row 5. All action buttons start disabled and are
        // later switched by setEnabled and the connection logic.
        connIconLabel = new JLabel();
        chassisSNRLabel = new JLabel();
        chassisSNRTextField = new JTextField();
        chassisNameLabel = new JLabel();
        chassisNameTextField = new JTextField();
        chassisRevLabel = new JLabel();
        chassisRevComboBox = new JComboBox<>();
        fillLabel = new JLabel();
        btnPanel = new JPanel();
        applyBtn = new JButton();
        // Builds the revert tooltip on demand from the current name, plus the SNR and selected
        // revision rows in factory mode.
        revertBtn = new JButton() {
            @Override
            public String getToolTipText(MouseEvent e)
            {
                String snr = "";
                String rev = "";
                if(factoryMode)
                {
                    snr = "<tr><td>" + chassisSNRLabel.getText() + ":</td><td>" + currentSNR + "</td></tr>";
                    rev = "<tr><td>" + chassisRevLabel.getText() + ":</td><td>" + chassisRevComboBox.getSelectedItem() + "</td></tr>";
                }
                return "<html><body><strong>Revert to: </strong><blockquote>" +
                snr +
                "<tr><td>" + chassisNameLabel.getText() + ":</td><td>" + currentName + "</td></tr>" +
                rev +
                "</table></blockquote></body></html>";
            }
        }
        ;
        chassisResetBackPanel = new JPanel();
        resetNetConfigBtn = new JButton();
        openResetCtrlBtn = new JButton();
        // The reboot label comes from a shared utility and is placed in the button strip;
        // checkToReboot toggles its visibility.
        rbtLabel = FlexCCUtilities.createRebootLabel();

        // init reads back this TitledBorder as the field border that setBorderTitle retitles.
        setBorder(BorderFactory.createTitledBorder("Chassis Info"));
        setMinimumSize(new Dimension(490, 155));
        setPreferredSize(new Dimension(490, 155));
        setLayout(new GridBagLayout());

        connIconLabel.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"))); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(connIconLabel, gridBagConstraints);

        chassisSNRLabel.setFont(chassisSNRLabel.getFont().deriveFont(chassisSNRLabel.getFont().getStyle() | Font.BOLD, 10.0F));
        chassisSNRLabel.setText("Chassis SNR");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(chassisSNRLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(chassisSNRTextField, gridBagConstraints);

        chassisNameLabel.setFont(chassisNameLabel.getFont().deriveFont(chassisNameLabel.getFont().getStyle() | Font.BOLD, 10.0F));
        chassisNameLabel.setText("Chassis Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        add(chassisNameLabel, gridBagConstraints);

        chassisNameTextField.setFont(chassisNameTextField.getFont());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        add(chassisNameTextField, gridBagConstraints);

        chassisRevLabel.setFont(chassisRevLabel.getFont().deriveFont(chassisRevLabel.getFont().getStyle() | Font.BOLD, 10.0F));
        chassisRevLabel.setText("Backplane Revision");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(chassisRevLabel, gridBagConstraints);

        chassisRevComboBox.setFont(chassisRevComboBox.getFont());
        // The item order fixes the index mapping used for currentRev and the "cbr" order: 0 is A,
        // 1 is B.
        chassisRevComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Revision A", "Revision B" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(chassisRevComboBox, gridBagConstraints);

        // The filler takes all extra vertical space (weighty 1.0), pushing the button strip to the
        // bottom.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weighty = 1.0;
        add(fillLabel, gridBagConstraints);

        // Strip columns, left to right: the reset sub-panel at x 0, the reboot label at x 1,
        // Revert at x 2 and Apply at x 3.
        btnPanel.setOpaque(false);
        btnPanel.setLayout(new GridBagLayout());

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0F));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new network settings to the device.");
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new Insets(2, 5, 2, 5));
        applyBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        btnPanel.add(applyBtn, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0F));
        revertBtn.setText("Revert");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new Insets(2, 5, 2, 5));
        revertBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 3, 5);
        btnPanel.add(revertBtn, gridBagConstraints);

        chassisResetBackPanel.setBorder(BorderFactory.createTitledBorder(null, " Chassis Reset ", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 10)));
        chassisResetBackPanel.setMinimumSize(new Dimension(209, 43));
        chassisResetBackPanel.setOpaque(false);
        chassisResetBackPanel.setPreferredSize(new Dimension(225, 43));
        chassisResetBackPanel.setLayout(new GridBagLayout());

        resetNetConfigBtn.setFont(resetNetConfigBtn.getFont().deriveFont(10.0F));
        resetNetConfigBtn.setText("Network Settings");
        resetNetConfigBtn.setToolTipText("Configure Reset Network Settings.");
        resetNetConfigBtn.setEnabled(false);
        resetNetConfigBtn.setMargin(new Insets(2, 5, 2, 5));
        resetNetConfigBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resetNetConfigBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        chassisResetBackPanel.add(resetNetConfigBtn, gridBagConstraints);

        openResetCtrlBtn.setFont(openResetCtrlBtn.getFont().deriveFont(10.0F));
        openResetCtrlBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/ResetControl_small.png"))); // NOI18N
        openResetCtrlBtn.setText("Open Reset Control");
        openResetCtrlBtn.setEnabled(false);
        openResetCtrlBtn.setIconTextGap(3);
        openResetCtrlBtn.setMargin(new Insets(2, 5, 2, 5));
        openResetCtrlBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openResetCtrlBtnActionPerformed(evt);
            }
        });
        // No gridx is given, so the default RELATIVE places this button after the network settings
        // button in the same row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        chassisResetBackPanel.add(openResetCtrlBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        btnPanel.add(chassisResetBackPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 9, 0);
        btnPanel.add(rbtLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(btnPanel, gridBagConstraints);
    }
    
    private void revertBtnActionPerformed(ActionEvent evt)
    {
        revert();
    }
    
    private void applyBtnActionPerformed(ActionEvent evt)
    {
        // Retitles the border again and fires "msgshow" for listeners, even when performApply
        // found nothing changed.
        performApply();
        setBorderTitle();
        firePropertyChange("msgshow",null,"Changed Chassis Setting has been applied");
    }
    
    private void resetNetConfigBtnActionPerformed(ActionEvent evt)
    {
        // The dialog owner is the window that directly contains this panel, or null if the root
        // pane's parent is not a Window.
        Container con = super.getRootPane().getParent();
        Window w = null;
        if(con instanceof Window)
        {
            w = (Window)con;
        }
        NetworkSettingsXPortDialog nsxd = new NetworkSettingsXPortDialog(w, true);
        nsxd.setXPortHandler(xpHandler);
        // Uses the same SNR-to-MAC-to-component lookup that enableChassisResetBtns requires, so
        // the button is enabled only while this lookup is non-null.
        nsxd.setXPortComponent(xpHandler.getXPortBrowser().getXPortForMac(xpHandler.getXPortForChassisID(currentSNR)));
        nsxd.setVisible(true);
    }
    
    private void openResetCtrlBtnActionPerformed(ActionEvent evt)
    {
        try
        {
            // Unlike the other handlers, the owner passed on is the owner of the enclosing
            // JDialog; it stays null when the panel is not inside a JDialog.
            Container con = super.getRootPane().getParent();
            Window w = null;
            if(con instanceof JDialog)
            {
                w = ((JDialog)con).getOwner();
            }
            
            this.xpHandler.openResetControl(w, xpHandler.getXPortForChassisID(currentSNR), currentSNR);
        }
        catch(Exception ex)
        {
            // Any exception from opening is reported to the user with its message instead of
            // propagating.
            JOptionPane.showMessageDialog(this, "<html><body><p>Could not open Reset Control due to following reason: <blockquote>" + ex.getMessage() + "</blockquote></p></body></html>", "Opening failure", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    
    public void setXPortHandler(XPortHandler xpHandler)
    {
        // The handler must have a browser, since the panel registers with it at once to track
        // XPort changes.
        this.xpHandler = xpHandler;
        this.xpHandler.getXPortBrowser().addObserver(this);
    }
    
    private void setBorderTitle()
    {
        
        // For example, SNR "C12", name "Lab" and currentRev 1 give "SNR: C12 -- Name: Lab --
        // Revision B"; an index outside 0..1 makes getItemAt return null, printed as "null".
        border.setTitle("SNR: " + currentSNR + " -- Name: " + currentName + " -- " + chassisRevComboBox.getItemAt(currentRev));
    }
    
    public void setChassisSNR(String snr)
    {
        // The comparison ignores case, so a value differing only in case is not stored.
        if(!currentSNR.equalsIgnoreCase(snr))
        {
            currentSNR = snr;
            setBorderTitle();
            // The field is overwritten only when it lacks focus and its trimmed text differs, so
            // text being typed is not clobbered by incoming updates.
            if(!chassisSNRTextField.hasFocus() && !chassisSNRTextField.getText().trim().equalsIgnoreCase(snr))
            {
                chassisSNRTextField.setText(snr);
            }
        }
    }
    
    public void setChassisName(String name)
    {
        if(!currentName.equalsIgnoreCase(name))
        {
            currentName = name;
            setBorderTitle();
            if(!chassisNameTextField.hasFocus() && !chassisNameTextField.getText().trim().equalsIgnoreCase(name))
            {
                chassisNameTextField.setText(name);
            }
        }
    }
    
    public void setChassisRevision(int revision)
    {
        if(currentRev != revision)
        {
            currentRev = revision;
            setBorderTitle();
            // If any child of the combo box has focus, the stored revision and title still change
            // but the selection is left for the user.
            for(Component c : chassisRevComboBox.getComponents())
            {
                if(c.hasFocus())
                {
                    return;
                }
            }
            // setSelectedIndex throws for values outside -1..1 with the two-item model.
            if(chassisRevComboBox.getSelectedIndex() != revision)
            {
                chassisRevComboBox.setSelectedIndex(revision);
            }
        }
    }
    
    
    public String getChassisSNR()
    {
        return currentSNR;
    }
    
    public String getChassisName()
    {
        return currentName;
    }
    
    public int getChassisRevision()
    {
        return currentRev;
    }
    
    public void setIdentifier(String ipAddr)
    {
        // The name is reset only when it differs, ignoring case; it is what getIdentifier returns
        // for orders.
        if(!ipAddr.equalsIgnoreCase(this.getName()))
        {
            this.setName(ipAddr);
        }
    }
    
    public void setFactoryMode(boolean mode)
    {
        // Turning the mode on enables the SNR and revision editors only if the panel is already
        // enabled.
        this.factoryMode = mode;
        applyFactoryMode();
    }
    
    public boolean getFactoryMode()
    {
        return this.factoryMode;
    }

    @Override
    public void setEnabled(boolean enable) {
        // The panel's own flag must change first because enableChassisResetBtns reads
        // super.isEnabled().
        super.setEnabled(enable);
        chassisNameTextField.setEnabled(enable);
        // Outside factory mode the SNR and revision editors are left disabled by applyFactoryMode.
        if(factoryMode)
        {
            chassisSNRTextField.setEnabled(enable);
            chassisRevComboBox.setEnabled(enable);
        }
        
        enableRevertApplyBtn(enable);
        // Needs xpHandler set when enable is true, since the network button check dereferences it.
        enableChassisResetBtns();
    }

    private JButton applyBtn;
    private JPanel btnPanel;
    private JLabel chassisNameLabel;
    private JTextField chassisNameTextField;
    private JPanel chassisResetBackPanel;
    private JComboBox chassisRevComboBox;
    private JLabel chassisRevLabel;
    private JLabel chassisSNRLabel;
    private JTextField chassisSNRTextField;
    private JLabel connIconLabel;
    private JLabel fillLabel;
    private JButton openResetCtrlBtn;
    private JLabel rbtLabel;
    private JButton resetNetConfigBtn;
    private JButton revertBtn;
    
}
