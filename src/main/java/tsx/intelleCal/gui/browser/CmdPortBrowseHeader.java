/*
 * Builds a fixed header strip for the command-port browser list, laid out in one GridBagLayout row
 * on a grey background. From left to right it holds a blank row-count cell, then "Ip", "Udp port",
 * "Tcp port" and "Uuid" captions, then an empty transparent panel. Every cell is 20 pixels high
 * with equal minimum, preferred and maximum widths of 19, 120, 60, 60, 230 and 33, which is 522 in
 * total. Only the Uuid cell takes extra horizontal space. The class exposes nothing beyond its
 * constructor, so it only displays these captions.
 */
package tsx.intelleCal.gui.browser;

public class CmdPortBrowseHeader extends javax.swing.JPanel {
  
  public CmdPortBrowseHeader() {
    initComponents();
  }
  
  @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {
    java.awt.GridBagConstraints gridBagConstraints;

    this.rowCntLabel = new javax.swing.JLabel();
    this.ipLabel = new javax.swing.JLabel();
    this.udpPortLabel = new javax.swing.JLabel();
    this.tcpPortLabel = new javax.swing.JLabel();
    this.uuidLabel = new javax.swing.JLabel();
    this.jPanel2 = new javax.swing.JPanel();

    // The grey background shows behind the labels and through the transparent last panel, and all
    // caption text is white on top of it.
    this.setBackground(new java.awt.Color(153, 153, 153));
    this.setLayout(new java.awt.GridBagLayout());

    // Each caption font is derived one point smaller than the label's default size. The same
    // pattern repeats for every label below.
    this.rowCntLabel.setFont(this.rowCntLabel.getFont().deriveFont(this.rowCntLabel.getFont().getSize() - 1.0F));
    this.rowCntLabel.setForeground(new java.awt.Color(255, 255, 255));
    this.rowCntLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    this.rowCntLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    // Setting minimum, preferred and maximum to the same size pins the cell's width against layout
    // changes.
    this.rowCntLabel.setMaximumSize(new java.awt.Dimension(19, 20));
    this.rowCntLabel.setMinimumSize(new java.awt.Dimension(19, 20));
    this.rowCntLabel.setPreferredSize(new java.awt.Dimension(19, 20));
    // No gridx is set, so GridBagLayout places each component in the column after the previously
    // added one. Add order therefore decides the column order.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    this.add(this.rowCntLabel, gridBagConstraints);

    this.ipLabel.setFont(this.ipLabel.getFont().deriveFont(this.ipLabel.getFont().getSize() - 1.0F));
    this.ipLabel.setForeground(new java.awt.Color(255, 255, 255));
    this.ipLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    this.ipLabel.setText("Ip");
    this.ipLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    this.ipLabel.setMaximumSize(new java.awt.Dimension(120, 20));
    this.ipLabel.setMinimumSize(new java.awt.Dimension(120, 20));
    this.ipLabel.setPreferredSize(new java.awt.Dimension(120, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    this.add(this.ipLabel, gridBagConstraints);

    this.udpPortLabel.setFont(this.udpPortLabel.getFont().deriveFont(this.udpPortLabel.getFont().getSize() - 1.0F));
    this.udpPortLabel.setForeground(new java.awt.Color(255, 255, 255));
    this.udpPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    this.udpPortLabel.setText("Udp port");
    this.udpPortLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    this.udpPortLabel.setMaximumSize(new java.awt.Dimension(60, 20));
    this.udpPortLabel.setMinimumSize(new java.awt.Dimension(60, 20));
    this.udpPortLabel.setPreferredSize(new java.awt.Dimension(60, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    this.add(this.udpPortLabel, gridBagConstraints);

    this.tcpPortLabel.setFont(this.tcpPortLabel.getFont().deriveFont(this.tcpPortLabel.getFont().getSize() - 1.0F));
    this.tcpPortLabel.setForeground(new java.awt.Color(255, 255, 255));
    this.tcpPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    this.tcpPortLabel.setText("Tcp port");
    this.tcpPortLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    this.tcpPortLabel.setMaximumSize(new java.awt.Dimension(60, 20));
    this.tcpPortLabel.setMinimumSize(new java.awt.Dimension(60, 20));
    this.tcpPortLabel.setPreferredSize(new java.awt.Dimension(60, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    this.add(this.tcpPortLabel, gridBagConstraints);

    this.uuidLabel.setFont(this.uuidLabel.getFont().deriveFont(this.uuidLabel.getFont().getSize() - 1.0F));
    this.uuidLabel.setForeground(new java.awt.Color(255, 255, 255));
    this.uuidLabel.setText("Uuid");
    this.uuidLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    this.uuidLabel.setMaximumSize(new java.awt.Dimension(230, 20));
    this.uuidLabel.setMinimumSize(new java.awt.Dimension(230, 20));
    this.uuidLabel.setPreferredSize(new java.awt.Dimension(230, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    // This is the only explicit position. Column 4 follows the four cells added before it, so it
    // matches their relative placement.
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    // Being the only cell with weightx, Uuid absorbs all width beyond the 522 pixels of fixed
    // sizes.
    gridBagConstraints.weightx = 1.0;
    this.add(this.uuidLabel, gridBagConstraints);

    this.jPanel2.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
    this.jPanel2.setMaximumSize(new java.awt.Dimension(33, 20));
    this.jPanel2.setMinimumSize(new java.awt.Dimension(33, 20));
    // Non-opaque, so the header's grey background shows through this bevelled end cell.
    this.jPanel2.setOpaque(false);
    this.jPanel2.setPreferredSize(new java.awt.Dimension(33, 20));
    this.jPanel2.setLayout(new java.awt.GridBagLayout());
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    // Added after the Uuid cell at column 4, this panel falls into column 5 at the right end.
    this.add(this.jPanel2, gridBagConstraints);

  }// </editor-fold>
  // Variables declaration - do not modify                     
  private javax.swing.JLabel ipLabel;
  /**
   * Empty panel with its own GridBagLayout, used here only as the bordered last cell.
   */
  private javax.swing.JPanel jPanel2;
  private javax.swing.JLabel rowCntLabel;
  private javax.swing.JLabel tcpPortLabel;
  private javax.swing.JLabel udpPortLabel;
  private javax.swing.JLabel uuidLabel;
  // End of variables declaration//GEN-END:variables
}
