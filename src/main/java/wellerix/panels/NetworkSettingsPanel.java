/*
 * Shows and edits the network setup of one NetworkDevice: a combo box picks manual addressing or
 * DHCP, and three FlexCCIPPanel fields hold the IP address, default gateway and subnet mask. The
 * panel observes the device, and each notification's code string is mapped by updateValues to one
 * setter, which refreshes a field only when the combo shows the matching mode and the field lacks
 * focus. Apply writes the chosen mode, and in manual mode the typed values, back to the device;
 * revert reloads the combo from it. Connection and reboot state drive the icon label, the buttons
 * and an external chassis label's LED and tooltip.
 */
package wellerix.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import wellerix.basics.NetworkDevice;
import wellerix.basics.NetworkSettings;

import zennotra.tb2basics.FlexCCUtilities;

/**
 * The panel stays registered with its device from construction until quit() is called. The
 * device's notifications and the Apply and Revert buttons are its two sources of change, and both
 * funnel into the same field-refresh and device-write helpers.
 */
public class NetworkSettingsPanel extends JPanel implements NetworkSettings, Observer{
    
    /**
     * Combo indices, not device codes: they must match the item order "Manual IP", "Use DHCP" set
     * in initComponents.
     */
    public static final int MANUAL = 0;
    public static final int DHCP = 1;
        
    /**
     * Title border of backPanel, captured in init so setBorderTitle can rewrite the caption in
     * place.
     */
    private TitledBorder border;
    private ImageIcon connIcon;
    private ImageIcon disconnIcon;
    
    /**
     * Starts empty so the first non-empty name passed to setDeviceName counts as a change and
     * updates the title.
     */
    private String currentName;
    /**
     * Stays empty unless the device has a non-empty chassis name; while empty, setBorderTitle
     * leaves the "-> #" suffix off.
     */
    private String deviceNumber;
    /**
     * Last connection state applied to the view; setConnected compares against it so icons and
     * tooltips change only on transitions.
     */
    private boolean connected;
    private final NetworkDevice device;
    /**
     * The three LED icons are loaded only in setChassisLabel; every use of them is guarded by
     * chassisLabel being non-null, which is set in the same call.
     */
    private ImageIcon okIcon;
    private ImageIcon rbtIcon;
    private ImageIcon offlineIcon;
    
    public NetworkSettingsPanel(NetworkDevice device){
        this.connIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));
        this.disconnIcon = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
        this.currentName = "";
        this.deviceNumber = "";
        this.connected = false;
        this.device = device;
        // init must run after the fields above are set, because setBorderTitle and setDeviceName
        // read currentName, deviceNumber and device.
        init();
    }
    
    private void init(){
        
        // initComponents has to come first: every later step reads the Swing fields it creates,
        // including the border set on backPanel.
        initComponents();
        initRebootLabel();
        if( backPanel.getBorder() instanceof TitledBorder){
            border = (TitledBorder)backPanel.getBorder();
        }else{
            // Fallback only; this border is not installed on any component, so titles set on it
            // would not appear on screen.
            border = BorderFactory.createTitledBorder("unknown");
        }
        // applyDevice runs before applyDhcpSelection, while the combo still holds its default
        // first item (Manual IP), so the first title shows the manual IP string.
        applyDevice();
        // Fills and enables the address fields to match whatever the combo currently shows.
        applyDhcpSelection();
        if( !device.getChassisName().isEmpty()){
            deviceNumber = String.valueOf( device.getDeviceNumber());
        }
        
        // With currentName still empty, any non-empty device name differs and triggers a title
        // refresh.
        setDeviceName( device.getDeviceName());
    }
    
    private void initRebootLabel(){
        // Hidden until checkToReboot(true) is called; from then on its visibility always mirrors
        // the last reboot flag passed there.
        rbtLabel.setVisible(false);
    }
    
    /**
     * Called only from setConnected after a real transition. Buttons are enabled only while
     * connected, so an offline device cannot be applied to or reverted.
     */
    private void updateConnectionState(){
        if(connected){
            connIconLabel.setIcon(connIcon);
            // Back online: an offline label turns green again (a pending reboot has set its own).
            if( chassisLabel != null && chassisLabel.getToolTipText().endsWith(" is offline")){
                chassisLabel.setToolTipText("Blade "+ String.valueOf( device.getDeviceNumber()));
                chassisLabel.setIcon(okIcon);
            }
        }else{
            connIconLabel.setIcon(disconnIcon);
            
            if( chassisLabel != null){
                chassisLabel.setIcon(offlineIcon);
                // The text already starts with a space, so for device number 3 the tooltip reads
                // "Blade  3 is offline" with two spaces.
                String txt =  device != null ?  " "+ String.valueOf(device.getDeviceNumber()) : "";
                chassisLabel.setToolTipText("Blade "+txt+" is offline");
            }
            
            // The reboot label is hidden while offline; the chassis tooltip keeps the offline text
            // because checkToReboot(false) only resets a tooltip that contains "Reboot required!".
            checkToReboot(false);
        }
        enableBtns(connected);
        
    }
    
    private void enableBtns(boolean enable){
        revertBtn.setEnabled(enable);
        applyBtn.setEnabled(enable);
    }
    
    /**
     * Any combo index other than MANUAL counts as DHCP. The device's DHCP flag is written only
     * when it differs. Values are written only when the resulting mode is manual, so in DHCP mode
     * the field contents, which show the device's current values, never reach the device.
     */
    private void performApply(){
        boolean switched = false;
        boolean newDHCP = dhcpCombo.getSelectedIndex() != MANUAL;
        boolean currentDHCP = device.isDhcpEnabled();
        
        if( currentDHCP != newDHCP){
            currentDHCP = newDHCP;
            device.setDhcpEnabled(currentDHCP);
            switched = true;
        }
        
        if(!currentDHCP){
            // Example: the device uses DHCP and the user picks Manual IP; setDhcpEnabled(false) is
            // sent and switched=true forces all three manual values to be written even if they
            // equal the stored ones.
            performManualApply(switched);
        }
    }
    
    /**
     * With reboot=true it sets the yellow LED and an HTML tooltip once; repeated calls see "Reboot
     * required!" already present and leave it alone. With false it restores the green LED only if
     * the tooltip was the reboot one.
     */
    private void checkToReboot(boolean reboot){
        if(!reboot){
            if( chassisLabel != null){
                if( chassisLabel.getToolTipText().contains("Reboot required!")){
                    chassisLabel.setToolTipText("Blade "+ String.valueOf( device.getDeviceNumber()));
                    chassisLabel.setIcon(okIcon); 
                }
            }
        }else{
            if( chassisLabel != null){

                if( !chassisLabel.getToolTipText().contains("Reboot required!")){
                    chassisLabel.setToolTipText("<html><body>"+
                                                "Blade "+ String.valueOf( device.getDeviceNumber())+ "<blockquote>"+
                                                "Reboot required!"+"</blockquote></body></html>");
                    chassisLabel.setIcon(rbtIcon);
                }
            }
        }
        rbtLabel.setVisible(reboot);
        
    }
    
    /**
     * Without a mode switch, each value is sent only when it differs from the device's stored
     * manual string, compared case-insensitively, so unchanged fields cause no device setter call.
     */
    private void performManualApply(boolean switched){
        if( switched || !device.getManualIPString().equalsIgnoreCase( ipAddress.getControlValue())){
            device.setManualIPString( ipAddress.getControlValue());
        }
        if( switched || !device.getManualMaskString().equalsIgnoreCase( subnetMask.getControlValue())){
            device.setManualMaskString( subnetMask.getControlValue());
        }
        if( switched || !device.getManualGateString().equalsIgnoreCase( defaultGateway.getControlValue())){
            device.setManualGateString( defaultGateway.getControlValue());
        }
    }
    
    /**
     * Only the DHCP index disables editing; the fields are then loaded with the device's current
     * values, while manual mode loads the stored manual values for the user to edit.
     */
    private void applyDhcpSelection(){
        boolean manual = false;
        if(dhcpCombo.getSelectedIndex() != DHCP) {
            manual = true;
        }
        
        ipAddress.setEnabled(manual);
        subnetMask.setEnabled(manual);
        defaultGateway.setEnabled(manual);
        
        if( manual){
            setCurrentManualValues();
        }else{
            setCurrentDHCPValues();
        }
    }
    
    private void setCurrentManualValues(){
        ipAddress.setControlValue( device.getManualIPString());
        defaultGateway.setControlValue( device.getManualGateString());
        subnetMask.setControlValue( device.getManualMaskString());
    }
    
    private void setCurrentDHCPValues(){
        ipAddress.setControlValue( device.getCurrentIPString());
        defaultGateway.setControlValue( device.getCurrentGateString());
        subnetMask.setControlValue( device.getCurrentMaskString());
    }

    /**
     * Reboot state is applied before connection state so that, on a reconnect, setConnected does
     * not replace the freshly set reboot tooltip. Codes are matched case-insensitively; an unknown
     * code refreshes only these two states. Each code pulls the matching value straight from the
     * device rather than from the notification.
     */
    private void updateValues(String arg) {
        if( device == null){
            return;
        }
        
        checkToReboot( device.isRebootRequired());
        setConnected( device.isConnected());
        
        if(arg.equalsIgnoreCase("udc")){
            setDhcpEnabled( device.isDhcpEnabled());
        }else if( arg.equalsIgnoreCase("dip")){
            setManualDeviceIP( device.getManualIPString());
        }else if( arg.equalsIgnoreCase("snm")){
            setManualSubnetMask(device.getManualMaskString());
        }else if( arg.equalsIgnoreCase("gip")){
            setManualDefaultGateway(device.getManualGateString());
        }else if( arg.equalsIgnoreCase("uip")){
            setDHCPDeviceIP(device.getCurrentIPString());
        }else if( arg.equalsIgnoreCase("usm")){
            setDHCPSubnetMask(device.getCurrentMaskString());
        }else if( arg.equalsIgnoreCase("uga")){
            setDHCPDefaultGateway(device.getCurrentGateString());
        }else if( arg.equalsIgnoreCase("dnm")){
            setDeviceName( device.getDeviceName());
        }
                
    }

    @Override
    public void apply() {
        performApply();
    }

    @Override
    public void revert() {
        // JComboBox fires action events for programmatic selection too, so this already runs
        // applyDhcpSelection through the combo listener; the explicit call after it refills the
        // fields again with the device's values.
        dhcpCombo.setSelectedIndex( device.isDhcpEnabled() ? DHCP : MANUAL);
        applyDhcpSelection();
    }
    
    private void applyDevice(){
        
        // Registration happens here, once, and is undone only by quit(); nothing else removes this
        // observer.
        device.addObserver(this);
        
        if( !device.getChassisName().isEmpty()){
            deviceNumber = String.valueOf( device.getDeviceNumber());
            setBorderTitle();
        }
        
    }
    
    public NetworkDevice getDevice(){return device;}
    
    @Override
    public void setChassisLabel(JLabel chassisInfoLabel) {
        // Takes over a label owned elsewhere and immediately syncs it with the device's reboot
        // flag; until this call the label-related branches in this class do nothing.
        this.chassisLabel = chassisInfoLabel;
        okIcon = new ImageIcon(getClass().getResource("/wellerix/icons/green_led_small.png"));
        rbtIcon = new ImageIcon(getClass().getResource("/wellerix/icons/yellow_led_small.png"));
        offlineIcon = new ImageIcon(getClass().getResource("/wellerix/icons/red_led_small.png"));
        checkToReboot( device.isRebootRequired());
    }

    @Override
    public String getIdentifier() {
        // Returns the device name last accepted by setDeviceName, or "" before any name was set.
        return currentName;
    }

    @Override
    public void quit() {
        // Must be called when the panel is discarded, or the device keeps notifying it and holding
        // a reference to it.
        device.deleteObserver(this);
    }

    @Override
    public void setConnected(boolean connected) {
        
        // Duplicate calls are ignored, so the initial false matches the error icon and disabled
        // buttons set up in initComponents without extra work.
        if( connected == this.connected) return;
        
        this.connected = connected;
        
        updateConnectionState();
    }

    @Override
    public void setEnabled(boolean enable) {
        // Enables all three address fields regardless of the combo mode, overriding the disabling
        // done by applyDhcpSelection until that runs again.
        super.setEnabled(enable);
        
        ipAddress.setEnabled(enable);
        subnetMask.setEnabled(enable);
        defaultGateway.setEnabled(enable);
        dhcpCombo.setEnabled(enable);
        
        enableBtns(enable);
    }

    @Override
    public void update(Observable o, Object arg) {

        if( o.equals(device) && arg instanceof String){
            updateValues(String.valueOf(arg));
        }
    }

    /**
     * The tooltip is built on every hover from live device state, describing exactly what revert()
     * would load. Example: with DHCP on, it lists "Configuration: Use DHCP" plus the device's
     * current IP, gateway and mask. Row headers come from the label texts, so renaming a label
     * changes the tooltip.
     */
    private JButton createRevertButton(){
        
        return new JButton(){
            @Override
            public String getToolTipText(MouseEvent event){
                String text = "";
                // Picks the combo item text for the device's mode, relying on MANUAL and DHCP
                // matching the item order.
                int idx = device.isDhcpEnabled() ? DHCP: MANUAL;
                
                if(device.isDhcpEnabled()){
                    text =  "<tr><td>"+ ipLabel.getText()+ ":</td><td>"+ device.getCurrentIPString()+ "</td></tr>"+
                            "<tr><td>"+ defaultGatewayLabel.getText()+ ":</td><td>"+ device.getCurrentGateString()+ "</td></tr>"+
                            "<tr><td>"+ subnetMaskLabel.getText()+ ":</td><td>"+ device.getCurrentMaskString()+ "</td></tr>";
                }else{
                    text =  "<tr><td>"+ ipLabel.getText()+ ":</td><td>"+ device.getManualIPString()+ "</td></tr>"+
                            "<tr><td>"+ defaultGatewayLabel.getText()+ ":</td><td>"+ device.getManualGateString()+ "</td></tr>"+
                            "<tr><td>"+ subnetMaskLabel.getText()+ ":</td><td>"+ device.getManualMaskString()+ "</td></tr>";
                }
                
                return "<html><body><strong>Revert to: </strong><blockquote><table>"+
                       "<tr><td>"+ configurationLabel.getText()+ ":</td><td>"+dhcpCombo.getItemAt(idx) +"</td></tr>"+                              
                       text+
                       "</table></blockquote></body></html>";
            }
        };
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        
        backPanel = new JPanel();
        jSeparator1 = new JSeparator();
        configApplyPanel = new JPanel();
        configurationLabel = new JLabel();
        dhcpCombo = new JComboBox<String>();
        jSeparator2 = new JSeparator();
        btnsPanel = new JPanel();
        applyBtn = new JButton();
        // Built by createRevertButton; its tooltip reads labels and the combo that are assigned
        // further down, which is fine because it is evaluated only on hover.
        revertBtn = createRevertButton();
        rbtLabel = FlexCCUtilities.createRebootLabel();
        connIconLabel = new JLabel();
        jSeparator3 = new JSeparator();
        ipPanel = new JPanel();
        ipAddress = new FlexCCIPPanel();
        ipLabel = new JLabel();
        defaultGateway = new FlexCCIPPanel();
        defaultGatewayLabel = new JLabel();
        subnetMask = new FlexCCIPPanel();
        subnetMaskLabel = new JLabel();
        
        setName("networkSettingsPanel"); // NOI18N
        setOpaque(false);
        setLayout(new GridBagLayout());
        
        // The caption given here is replaced by setBorderTitle once a name or chassis is known;
        // init relies on this being a TitledBorder.
        backPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, new Color(153, 204, 255), new Color(153, 153, 153), new Color(0, 51, 102), new Color(51, 51, 51)), "SIPName", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));// NOI18N
        backPanel.setOpaque(false);
        backPanel.setLayout(new GridBagLayout());
        
        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        backPanel.add(jSeparator1, gridBagConstraints);
        
        configApplyPanel.setLayout(new GridBagLayout());
        
        configurationLabel.setFont(configurationLabel.getFont().deriveFont(10.0f));
        configurationLabel.setText("Configuration");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        configApplyPanel.add(configurationLabel, gridBagConstraints);
        
        // Item order defines the MANUAL and DHCP indices; the listener is added after setModel, so
        // loading the model does not trigger applyDhcpSelection.
        dhcpCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Manual IP", "Use DHCP" }));
        dhcpCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dhcpComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        configApplyPanel.add(dhcpCombo, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        configApplyPanel.add(jSeparator2, gridBagConstraints);
        
        btnsPanel.setLayout(new GridBagLayout());
        
        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new network settings to the device.");
        // Both buttons start disabled and are enabled only through setConnected(true) or
        // setEnabled(true).
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new Insets(2, 5, 2, 5));
        applyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        btnsPanel.add(applyBtn, gridBagConstraints);
        
        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new Insets(2, 5, 2, 5));
        revertBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The weight on the Revert cell absorbs the spare width, pushing both buttons to the right
        // edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        btnsPanel.add(revertBtn, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        configApplyPanel.add(btnsPanel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        configApplyPanel.add(rbtLabel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(configApplyPanel, gridBagConstraints);
        
        connIconLabel.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"))); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        backPanel.add(connIconLabel, gridBagConstraints);
        
        jSeparator3.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(jSeparator3, gridBagConstraints);
        
        ipPanel.setLayout(new GridBagLayout());
        
        ipAddress.setMaximumSize(new Dimension(215, 140));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        ipPanel.add(ipAddress, gridBagConstraints);
        
        ipLabel.setFont(ipLabel.getFont().deriveFont(10.0f));
        ipLabel.setHorizontalAlignment(SwingConstants.LEFT);
        ipLabel.setText("IP-Address");
        ipLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        ipPanel.add(ipLabel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        ipPanel.add(defaultGateway, gridBagConstraints);
        
        defaultGatewayLabel.setFont(defaultGatewayLabel.getFont().deriveFont(10.0f));
        defaultGatewayLabel.setHorizontalAlignment(SwingConstants.LEFT);
        defaultGatewayLabel.setText("Default Gateway");
        defaultGatewayLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        ipPanel.add(defaultGatewayLabel, gridBagConstraints);
        
        subnetMask.setMaximumSize(new Dimension(190, 20));
        subnetMask.setMinimumSize(new Dimension(215, 40));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        ipPanel.add(subnetMask, gridBagConstraints);
        
        subnetMaskLabel.setFont(subnetMaskLabel.getFont().deriveFont(10.0f));
        subnetMaskLabel.setHorizontalAlignment(SwingConstants.LEFT);
        subnetMaskLabel.setText("Subnet Mask");
        subnetMaskLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        ipPanel.add(subnetMaskLabel, gridBagConstraints);
        
        backPanel.add(ipPanel, new GridBagConstraints());
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        add(backPanel, gridBagConstraints);
        
        getAccessibleContext().setAccessibleName("networkSettingsPanel");
    }//GEN-END:initComponents
    
    /**
     * Switching the combo reloads the fields from the device for the chosen mode, discarding
     * unapplied edits in the fields.
     */
    private void dhcpComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dhcpComboActionPerformed
        applyDhcpSelection();
    }//GEN-LAST:event_dhcpComboActionPerformed
    
    private void applyBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyBtnActionPerformed
        performApply();
        // Reported after every click, even when performApply wrote nothing; old value null and new
        // value non-null make the property change always fire.
        firePropertyChange("msgshow", null, "New Network Settings for SIP "+ currentName+" have been applied");
    }//GEN-LAST:event_applyBtnActionPerformed
    
    private void revertBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_revertBtnActionPerformed
        this.revert();
    }//GEN-LAST:event_revertBtnActionPerformed
    
    private void setBorderTitle(){
        String tail = "Device Name: "+ currentName;
        if( !deviceNumber.isEmpty()){
            tail+= " -> #"+ deviceNumber;
        }
        border.setTitle( (dhcpCombo.getSelectedIndex() == MANUAL ? device.getManualIPString(): device.getCurrentIPString())+" -> "+ tail);
    }
    
    public void setManualDefaultGateway(String defGate){
        // This setter and the five like it do nothing unless the combo shows the matching mode, so
        // manual values never overwrite displayed DHCP values and the reverse. They also skip a
        // focused field so a user's typing is kept.
        if( dhcpCombo.getSelectedIndex() != MANUAL) return;
        if( !defaultGateway.hasFocus()){
            defaultGateway.setControlValue( defGate);
        }
    }
    
    public void setDHCPDefaultGateway(String defGate){
        if( dhcpCombo.getSelectedIndex() != DHCP) return;
        if( !defaultGateway.hasFocus()){
            defaultGateway.setControlValue( defGate);
        }
    }
    
    public void setManualSubnetMask(String subMask){
        if( dhcpCombo.getSelectedIndex() != MANUAL) return;
        if( !subnetMask.hasFocus()){
            subnetMask.setControlValue( subMask);
        }
        
    }
    
    public void setDHCPSubnetMask(String subMask){
        if( dhcpCombo.getSelectedIndex() != DHCP) return;
        if( !subnetMask.hasFocus()){
            subnetMask.setControlValue( subMask);
        }
    }
    
    /**
     * If any child of the combo has focus, the call returns at once, skipping even the title
     * refresh. Otherwise the selection changes only when it differs; through the listener and the
     * explicit call, that reloads the fields for the new mode.
     */
    public void setDhcpEnabled(boolean conf){
        int idx = conf ? DHCP : MANUAL;
        
        for(Component c : dhcpCombo.getComponents()){
            if( c.hasFocus()) return;
        }
        
        if(dhcpCombo.getSelectedIndex() != idx){
            dhcpCombo.setSelectedIndex(idx);
            applyDhcpSelection();
        }
        
        setBorderTitle();
    }
    
    public void setManualDeviceIP(String ipAddr){
        if( dhcpCombo.getSelectedIndex() != MANUAL) return;
        if(!ipAddress.hasFocus()){
            ipAddress.setControlValue( ipAddr);
        }
        
        // The title embeds the IP of the shown mode, so it is refreshed even when the focused
        // field kept its text.
        setBorderTitle();
    }
    
    public void setDHCPDeviceIP(String ipAddr){
        if( dhcpCombo.getSelectedIndex() != DHCP) return;
        if(!ipAddress.hasFocus()){
            ipAddress.setControlValue( ipAddr);
        }
        
        setBorderTitle();
    }
    
    public void setDeviceName(String devName){
        // Comparison ignores case, so a rename that only changes letter case is not taken over and
        // the title stays as it was.
        if(!currentName.equalsIgnoreCase(devName)){
            currentName = devName;
            setBorderTitle();
        }
    }
    
    private JButton applyBtn;
    private JPanel backPanel;
    private JPanel btnsPanel;
    private JPanel configApplyPanel;
    private JLabel configurationLabel;
    private JLabel connIconLabel;
    private FlexCCIPPanel defaultGateway;
    private JLabel defaultGatewayLabel;
    /**
     * Raw type; the item order must stay aligned with MANUAL and DHCP.
     */
    private JComboBox dhcpCombo;
    private FlexCCIPPanel ipAddress;
    private JLabel ipLabel;
    private JPanel ipPanel;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel rbtLabel;
    private JButton revertBtn;
    private FlexCCIPPanel subnetMask;
    private JLabel subnetMaskLabel;
    /**
     * Null until setChassisLabel is called; every method that touches it checks for null first.
     */
    private JLabel chassisLabel;    
    
}
