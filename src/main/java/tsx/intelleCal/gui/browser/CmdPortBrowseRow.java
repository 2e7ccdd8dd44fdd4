/*
 * Shows one command-port device as a fixed-width table row (index, address, UDP port, TCP port,
 * name) with a toggle button that opens or closes a command-line tester window for that device.
 * Toggling on runs setupWindow, which creates the window and a CmdPortDeviceInfo on first use,
 * starts the connection and subscribes this row to the handler's property events. propertyChange
 * then swaps the button icon and rewrites the toolTip string that the row and the button both
 * return. Toggling off, or quit, tears the window and connection down and unsubscribes. Focus and
 * mouse clicks switch the row highlight through setSelected.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;

import tsx.intelleCal.data.CmdPortDeviceInfo;

/**
 * Rows test equal, hash and sort by their descriptor alone, so two row objects for the same
 * descriptor count as duplicates in collections.
 */
public class CmdPortBrowseRow extends javax.swing.JPanel 
    implements Comparable<CmdPortBrowseRow>,
               PropertyChangeListener,
               Shutdown
{
    /**
     * One icon per connection look; propertyChange chooses among them, and both constructors start
     * the button on disConn.
     */
    private final ImageIcon reConn  = 
        new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/networkConnectingRed.png"));
    private final ImageIcon paused  = 
        new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/networkConnecting.png"));
    private final ImageIcon disConn = 
        new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
    private final ImageIcon conn   = 
        new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));
    
    /**
     * Null only for rows built with the no-arg constructor until setDescriptor is called; init,
     * setupWindow, equals, hashCode and compareTo all read it.
     */
    private CmdPortDeviceDescriptor descriptor;
    /**
     * Created on the first toggle-on and kept across later toggles; only quit sets it back to
     * null, so the next toggle-on after quit builds a new one.
     */
    private CmdPortDeviceInfo info;
    /**
     * Same lifetime as info: created in setupWindow, cleared only by quit.
     */
    private CmdPortCmdLineTester window;
    // mouse over message
    private String toolTip = "";
    /**
     * Display number only; it takes no part in equality or ordering.
     */
    private int rowIndex = 0;
    
    /** Creates new form CmdPortBrowseRow */
    public CmdPortBrowseRow() {
        // initComponents must run first because it creates every label and the button that the
        // following lines use.
        initComponents();
        connectToggleBtn.setIcon(disConn);
    }
    
    /**
     * rowIndex and descriptor are stored before init, which reads both to fill the labels.
     */
    public CmdPortBrowseRow(int rowIndex, CmdPortDeviceDescriptor descriptor) {
        initComponents();
        this.rowIndex = rowIndex;
        this.descriptor = descriptor;
        connectToggleBtn.setIcon(disConn);
        // A null descriptor throws here, since init dereferences it.
        init();
    }
    
    //-----------------------------------------------------------------------------
    private void init() {
        // Runs again from setDescriptor, so the labels follow updated descriptor data.
        rowIndexLabel.setText(String.valueOf(rowIndex));
        ipLabel      .setText(descriptor.getIpAddress());
        udpPortLabel .setText(String.valueOf(descriptor.udpPort));
        tcpPortLabel .setText(String.valueOf(descriptor.tcpPort));
        uuidLabel    .setText(descriptor.name);
    }
    
    //-----------------------------------------------------------------------------
    private void setupWindow() {
        // With no descriptor nothing opens, but the button stays pressed because this method does
        // not reset it.
        if (descriptor == null) return;
        
        // A window and info left over from an earlier toggle-off are reused here, because only
        // quit clears them.
        if (window == null) {
            window = new CmdPortCmdLineTester();
        } //end if
        if (info == null) {
            info = new CmdPortDeviceInfo(descriptor);
        } //end if
        // start the connection; the result is not used
        if ( info.start() ) {
        }
        
        // set targetDevice
        window.setInfo(info);
        // register for connection state events
        info.getHandler().addCommunicatorPropListener(this);
        // show the window
        window.setVisible(true);
    }

    //-----------------------------------------------------------------------------
    private void setSelected(boolean select) {
        // The row highlight is the dark background set in initComponents, which Swing paints only
        // while the panel is opaque; unselected rows let the parent show through.
        setOpaque(select);

        if (select) {
            // Taking focus fires connectToggleBtnFocusGained, which calls this method again with
            // true; the repeat changes nothing.
            connectToggleBtn.requestFocusInWindow();
        }

        // Repaint is needed because changing opacity alone does not refresh the area already on
        // screen.
        repaint();
    }

    /**
     * The first call adopts the given object; later calls keep the current instance and copy the
     * new one's info into it, so equals and hashCode keep reading the same object. A null argument
     * throws in either branch.
     */
    public void setDescriptor(CmdPortDeviceDescriptor descriptor) {
        if (this.descriptor == null) {
            this.descriptor = descriptor;
        } else {
            this.descriptor.updateInfo(descriptor.info);
        }
        init();
    }
    
    /**
     * Updates only the index label; the other labels keep their text.
     */
    public void setRowIndex(int rowIndex) { 
        this.rowIndex = rowIndex;
        rowIndexLabel.setText(String.valueOf(this.rowIndex));
    }
    
    public CmdPortDeviceDescriptor getDescriptor() { return descriptor; }
    public int getRowIndex() { return rowIndex; }
    
    //--------------------------------------------------------------------------
    @Override
    public String getToolTipText(MouseEvent e) {
        // Both overloads return the state text set by propertyChange; the panel itself is not
        // registered with ToolTipManager in initComponents, only the button and its panel are.
        return getToolTipText();
    }
    
    //--------------------------------------------------------------------------
    @Override
    public String getToolTipText() {
        return toolTip;
    }    
    
    //--------------------------------------------------------------------------
    @Override
    public boolean equals(Object o) {
        // Two rows with null descriptors are equal, because Objects.equals treats two nulls as
        // equal.
        if (o == null)
            return false;
        if (o instanceof CmdPortBrowseRow)
            return Objects.equals(((CmdPortBrowseRow)o).getDescriptor(), descriptor);
        else
            return super.equals(o);
    }
    
    //--------------------------------------------------------------------------
    @Override
    public int hashCode() {
        // Matches equals by hashing only the descriptor: a null descriptor gives 71 * 7 + 0 = 497.
        int hash = 7;
        hash = 71 * hash + (this.descriptor != null ? this.descriptor.hashCode() : 0);
        return hash;
    }
    
    //--------------------------------------------------------------------------
    // implements Comparable
    @Override
    public int compareTo(CmdPortBrowseRow o) {
        // The other row's descriptor is compared against this one, so rows sort in reverse
        // descriptor order: if descriptor A < B, rowA.compareTo(rowB) is B.compareTo(A) > 0 and
        // rowA sorts after rowB. A null argument gives -1; a row whose descriptor is null throws.
        if (o != null)
            return o.getDescriptor().compareTo(descriptor);
        return -1;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "state" events are handled, with the name matched in any letter case; the new value
        // must be a non-null ConnectionState, or the cast or the switch throws.
        if (evt.getPropertyName().equalsIgnoreCase("state")) {
            ConnectionState state = (ConnectionState) evt.getNewValue();
            switch (state) {
              case CONNECTED:
                  // The HTML wrapper lets the tooltip span lines through the br tags.
                  toolTip = ("<html>" + state.name() + "<br><br>Press to disconnect</html>");
                  connectToggleBtn.setIcon(conn);
                  break;
              case DISCONNECTED:
                  toolTip = ("<html>" + state.name() + "<br><br>Press to connect</html>");
                  connectToggleBtn.setIcon(disConn);
                  // Unpressing the button means the next press counts as toggle-on again and
                  // reruns setupWindow.
                  connectToggleBtn.setSelected(false);
                  // Removing the listener here means setupWindow must add it again on the next
                  // toggle-on, which it does on every call.
                  if (info != null && info.getHandler() != null)
                      info.getHandler().removeCommunicatorPropListener(this);
                  break;
              case RECONNECTING:
                  // Plain text here, unlike the two-line HTML used for the other states.
                  toolTip = ("Trying to connect...");
                  connectToggleBtn.setIcon(reConn);
                  break;
              // Any other state leaves the icon, the tooltip and the button as they are.
              default:
                  // do nothing with this Event
            }
        }
    }

    //--------------------------------------------------------------------------
    public void quit() {
        // Does nothing unless a connection was set up; setupWindow creates window and info in the
        // same call, so a window without info does not arise here.
        if (info != null) {
            if (window != null) {
                window.quit();
            }
            // The handler is read again after info.quit, so the null check covers a handler that
            // quitting may have cleared.
            info.quit();
            if (info.getHandler() != null)
                info.getHandler().removeCommunicatorPropListener(this);
            connectToggleBtn.setSelected(false);
            // Clearing both references makes the next toggle-on build a fresh window and
            // connection instead of reusing the stopped ones.
            info = null;
            window = null;
        }        
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The components are laid out left to right on one GridBagLayout line; most cells fill
        // their slot, and only the name cell stretches.
        rowIndexLabel = new javax.swing.JLabel();
        ipLabel = new javax.swing.JLabel();
        udpPortLabel = new javax.swing.JLabel();
        tcpPortLabel = new javax.swing.JLabel();
        uuidLabel = new javax.swing.JLabel();
        connBtnPanel = new javax.swing.JPanel();
        // Gives the button the row's current toolTip text, so hovering the button shows the
        // connection state.
        connectToggleBtn = new javax.swing.JToggleButton() 
        {
            @Override
            public String getToolTipText(MouseEvent e) {
                return getToolTipText();
            }

            @Override
            public String getToolTipText() { return toolTip; }
        };
        // A component that only overrides getToolTipText without ever calling setToolTipText is
        // unknown to ToolTipManager, so these explicit registrations are what make the tooltips
        // appear.
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        ttm.registerComponent(connectToggleBtn);
        ttm.registerComponent(connBtnPanel);

        // Visible only while the panel is opaque, which setSelected controls.
        setBackground(new java.awt.Color(51, 51, 51));
        setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 180, 255)));
        // Every row starts unhighlighted.
        setOpaque(false);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        setLayout(new java.awt.GridBagLayout());

        rowIndexLabel.setFont(rowIndexLabel.getFont().deriveFont(rowIndexLabel.getFont().getSize()-1f));
        rowIndexLabel.setForeground(new java.awt.Color(255, 255, 255));
        rowIndexLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Placeholder text that init replaces; rows built with the no-arg constructor keep it.
        rowIndexLabel.setText("44");
        rowIndexLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        // Each column gets the same fixed min, preferred and max size (18, 120, 60, 60 and 230
        // pixels wide, all 28 high), so columns line up across rows stacked under one another.
        rowIndexLabel.setMaximumSize(new java.awt.Dimension(18, 28));
        rowIndexLabel.setMinimumSize(new java.awt.Dimension(18, 28));
        rowIndexLabel.setPreferredSize(new java.awt.Dimension(18, 28));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(rowIndexLabel, gridBagConstraints);

        ipLabel.setFont(ipLabel.getFont().deriveFont(ipLabel.getFont().getSize()-1f));
        ipLabel.setForeground(new java.awt.Color(255, 255, 255));
        ipLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        ipLabel.setText("000.000.000.000");
        ipLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        ipLabel.setMaximumSize(new java.awt.Dimension(120, 28));
        ipLabel.setMinimumSize(new java.awt.Dimension(120, 28));
        ipLabel.setPreferredSize(new java.awt.Dimension(120, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(ipLabel, gridBagConstraints);

        udpPortLabel.setFont(udpPortLabel.getFont().deriveFont(udpPortLabel.getFont().getSize()-1f));
        udpPortLabel.setForeground(new java.awt.Color(255, 255, 255));
        udpPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        udpPortLabel.setText("00000");
        udpPortLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        udpPortLabel.setMaximumSize(new java.awt.Dimension(60, 28));
        udpPortLabel.setMinimumSize(new java.awt.Dimension(60, 28));
        udpPortLabel.setPreferredSize(new java.awt.Dimension(60, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(udpPortLabel, gridBagConstraints);

        tcpPortLabel.setFont(tcpPortLabel.getFont().deriveFont(tcpPortLabel.getFont().getSize()-1f));
        tcpPortLabel.setForeground(new java.awt.Color(255, 255, 255));
        tcpPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        tcpPortLabel.setText("00000");
        tcpPortLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        tcpPortLabel.setMaximumSize(new java.awt.Dimension(60, 28));
        tcpPortLabel.setMinimumSize(new java.awt.Dimension(60, 28));
        tcpPortLabel.setPreferredSize(new java.awt.Dimension(60, 28));
        add(tcpPortLabel, new java.awt.GridBagConstraints());

        uuidLabel.setFont(uuidLabel.getFont().deriveFont(uuidLabel.getFont().getSize()-1f));
        uuidLabel.setForeground(new java.awt.Color(255, 255, 255));
        uuidLabel.setText("Uuid");
        uuidLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        uuidLabel.setMaximumSize(new java.awt.Dimension(230, 28));
        uuidLabel.setMinimumSize(new java.awt.Dimension(230, 28));
        uuidLabel.setPreferredSize(new java.awt.Dimension(230, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Cells 0 to 3 are taken by the earlier labels; weightx 1.0 makes this the only column
        // that grows when the row gets wider.
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(uuidLabel, gridBagConstraints);

        // The 30x28 slot holds the 22x22 button, centred by the panel's own GridBagLayout.
        connBtnPanel.setMaximumSize(new java.awt.Dimension(30, 28));
        connBtnPanel.setMinimumSize(new java.awt.Dimension(30, 28));
        connBtnPanel.setOpaque(false);
        connBtnPanel.setPreferredSize(new java.awt.Dimension(30, 28));
        connBtnPanel.setLayout(new java.awt.GridBagLayout());

        connectToggleBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        connectToggleBtn.setMaximumSize(new java.awt.Dimension(22, 22));
        connectToggleBtn.setMinimumSize(new java.awt.Dimension(22, 22));
        connectToggleBtn.setPreferredSize(new java.awt.Dimension(22, 22));
        connectToggleBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectToggleBtnActionPerformed(evt);
            }
        });
        connectToggleBtn.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                connectToggleBtnFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                connectToggleBtnFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        connBtnPanel.add(connectToggleBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(connBtnPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * isSelected already reflects the state after the click, so true means the user just switched
     * the connection on.
     */
    private void connectToggleBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectToggleBtnActionPerformed
        if (connectToggleBtn.isSelected()) {
            setupWindow();
        } else {
            if (window != null) {
                // The toggle-off branch stops the window and connection but keeps both references,
                // so toggling on again reuses them and calls info.start again.
                window.dispose();
                window.quit();
            }
            if (info != null) {
                if (info.getHandler() != null)
                    info.getHandler().removeCommunicatorPropListener(this);
                info.quit();
            }
        }
        // Both branches end by highlighting this row.
        setSelected(true);
    }//GEN-LAST:event_connectToggleBtnActionPerformed

    /**
     * Losing button focus removes the highlight, so only the focused row stays highlighted.
     */
    private void connectToggleBtnFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_connectToggleBtnFocusLost
        setSelected(false);
    }//GEN-LAST:event_connectToggleBtnFocusLost

    /**
     * A click anywhere on the row highlights it and raises the tester window if one is open and
     * showing.
     */
    private void formMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
        setSelected(true);
        if (window != null && window.isVisible()) {
            window.toFront();
        }
    }//GEN-LAST:event_formMouseClicked

    private void connectToggleBtnFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_connectToggleBtnFocusGained
        setSelected(true);
    }//GEN-LAST:event_connectToggleBtnFocusGained


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel connBtnPanel;
    /**
     * Its icon, pressed state and tooltip are driven by propertyChange, quit and the action
     * handler.
     */
    private javax.swing.JToggleButton connectToggleBtn;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JLabel rowIndexLabel;
    private javax.swing.JLabel tcpPortLabel;
    private javax.swing.JLabel udpPortLabel;
    private javax.swing.JLabel uuidLabel;
    // End of variables declaration//GEN-END:variables

}
