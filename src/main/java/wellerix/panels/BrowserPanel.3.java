package wellerix.panels;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import wellerix.basics.XPortUtilities;

public class BrowserPanel extends JPanel implements XPortUtilities {
   
   private final ImageIcon disconnIcon=Cicon.NetworkDisconn.getIcon();
   
   // protection for the dynamic part
   private Lock modelLock;
   
   // tree stuff
   private DefaultTreeModel treeModel;

   // list stuff
   private DefaultListModel listModel;
      
   private JPanel BtmPanel;
   private JLabel ConnectLabel;
   private JList DeviceList;
   private JTree DeviceTree;
   private JScrollPane ScrollPane;
   private JPanel TopLeftPanel;
   private JPanel TopPanel;
   private JPanel TopRightPanel;
   private JPanel btmPanel;
   private JButton colorButton;
   private JButton filterButton;
   private JButton firmwareUploadBtn;
   private JButton hideBtn;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JButton logButton;
   private JButton netConfBtn;
   private JPanel optionPanel;
   private JToggleButton showAsListBtn;
   private JToggleButton showAsTreeBtn;
   private JPanel showHideBtnsBackPanel;
   private ButtonGroup showTreeListBtnGroup;
   private JToggleButton sortAfterDevNumbBtn;
   private JToggleButton sortAfterIPBtn;
   private JToggleButton sortAfterNameBtn;
   private ButtonGroup sortBtnGroup;
   private JButton stateButton;
   private JButton thresholdBtn;
   private JButton tsxButton;
   private JButton webconfButton;
   private JButton wizButton;

   // buttons are enabled as soon as at least one device is selected
   private void enableButtons(List<Object> selection) {
      boolean enabled=false;
      for (Object o : selection) {
         if (o instanceof BettyDeviceDescriptor) {
            enabled=true;
            break;
         }
      }
      setButtonsEnabled(enabled);
   }

   /**
    * listModel, treeModel and modelLock must be assigned before this runs. JList rejects a null
    * model with an IllegalArgumentException.
    */
   private void initComponents() {
      GridBagConstraints gridBagConstraints;
      sortBtnGroup=new ButtonGroup();
      showTreeListBtnGroup=new ButtonGroup();
      DeviceList=new JList();
      DeviceTree=new JTree();
      TopPanel=new JPanel();
      BtmPanel=new JPanel();
      optionPanel=new JPanel();
      showAsListBtn=new JToggleButton();
      showAsTreeBtn=new JToggleButton();
      jLabel2=new JLabel();
      sortAfterIPBtn=new JToggleButton();
      sortAfterNameBtn=new JToggleButton();
      sortAfterDevNumbBtn=new JToggleButton();
      jLabel3=new JLabel();
      filterButton=new JButton();
      netConfBtn=new JButton();
      TopLeftPanel=new JPanel();
      ConnectLabel=new JLabel();
      JLabel TitleLabel=new JLabel();
      TopRightPanel=new JPanel();
      JButton CloseButton=new JButton();
      showHideBtnsBackPanel=new JPanel();
      btmPanel=new JPanel();
      stateButton=new JButton();
      logButton=new JButton();
      colorButton=new JButton();
      tsxButton=new JButton();
      wizButton=new JButton();
      webconfButton=new JButton();
      thresholdBtn=new JButton();
      firmwareUploadBtn=new JButton();
      hideBtn=new JButton();
      ScrollPane=new JScrollPane();
      DeviceList.setModel(listModel);
      // The list and the tree share one renderer type and the same mouse handlers, so both views
      // act the same way.
      DeviceList.setCellRenderer(new MySipRenderer());
      DeviceList.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mouseExited(java.awt.event.MouseEvent evt) {
            DeviceListMouseExited(evt);
         }

         public void mousePressed(java.awt.event.MouseEvent evt) {
            DeviceListMousePressed(evt);
         }

         public void mouseReleased(java.awt.event.MouseEvent evt) {
            DeviceListMouseReleased(evt);
         }
      });
      DeviceList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            DeviceListValueChanged(evt);
         }
      });
      DeviceList.addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseMoved(MouseEvent evt) {
            DeviceListMouseMoved(evt);
         }
      });
      DeviceTree.setModel(treeModel);
      DeviceTree.setCellRenderer(new MySipRenderer());
      DeviceTree.setDoubleBuffered(true);
      DeviceTree.setLargeModel(true);
      // The root is hidden, so its children show as the top-level rows.
      DeviceTree.setRootVisible(false);
      DeviceTree.setVisibleRowCount(10);
      DeviceTree.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mouseExited(java.awt.event.MouseEvent evt) {
            DeviceListMouseExited(evt);
         }

         public void mousePressed(java.awt.event.MouseEvent evt) {
            DeviceListMousePressed(evt);
         }

         public void mouseReleased(java.awt.event.MouseEvent evt) {
            DeviceListMouseReleased(evt);
         }
      });
      DeviceTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent evt) {
            DeviceTreeValueChanged(evt);
         }
      });
      DeviceTree.addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseMoved(MouseEvent evt) {
            DeviceListMouseMoved(evt);
         }
      });
      // This tooltip belongs to the whole panel, not to hideBtn.
      setToolTipText("Show Quick Buttons");
      this.setLayout(new BorderLayout());
      TopPanel.setBackground(Color.lightGray);
      TopPanel.setLayout(new GridBagLayout());
      BtmPanel.setLayout(new BorderLayout());
      optionPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
      // The ButtonGroup makes the list and tree toggles exclusive. List view is selected at start.
      showTreeListBtnGroup.add(showAsListBtn);
      showAsListBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/listTest1.png")));
      showAsListBtn.setSelected(true);
      showAsListBtn.setToolTipText("Switch to list view");
      showAsListBtn.setMargin(new Insets(2,2,2,2));
      showAsListBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showAsListBtnActionPerformed(evt);
         }
      });
      optionPanel.add(showAsListBtn);
      showTreeListBtnGroup.add(showAsTreeBtn);
      showAsTreeBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/treeTest1.png")));
      showAsTreeBtn.setToolTipText("Switch to tree view");
      showAsTreeBtn.setMargin(new Insets(2,2,2,2));
      showAsTreeBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showAsTreeBtnActionPerformed(evt);
         }
      });
      optionPanel.add(showAsTreeBtn);
      // jLabel2 and jLabel3 are 5-pixel spacers that separate the groups of toolbar buttons.
      jLabel2.setText(" ");
      jLabel2.setPreferredSize(new Dimension(5,1));
      optionPanel.add(jLabel2);
      // The three sort toggles are exclusive. Sorting by IP is selected at start.
      sortBtnGroup.add(sortAfterIPBtn);
      sortAfterIPBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sortIP.png")));
      sortAfterIPBtn.setSelected(true);
      sortAfterIPBtn.setToolTipText("Sort after IP address");
      sortAfterIPBtn.setMargin(new Insets(2,2,2,2));
      sortAfterIPBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            sortAfterIPBtnActionPerformed(evt);
         }
      });
      optionPanel.add(sortAfterIPBtn);
      sortBtnGroup.add(sortAfterNameBtn);
      sortAfterNameBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sortAlpha.png")));
      sortAfterNameBtn.setToolTipText("Sort after SIP name");
      sortAfterNameBtn.setMargin(new Insets(2,2,2,2));
      sortAfterNameBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            sortAfterNameBtnActionPerformed(evt);
         }
      });
      optionPanel.add(sortAfterNameBtn);
      sortBtnGroup.add(sortAfterDevNumbBtn);
      sortAfterDevNumbBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sort#.png")));
      sortAfterDevNumbBtn.setMargin(new Insets(2,2,2,2));
      sortAfterDevNumbBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            sortAfterDevNumbBtnActionPerformed(evt);
         }
      });
      optionPanel.add(sortAfterDevNumbBtn);
      jLabel3.setText(" ");
      jLabel3.setPreferredSize(new Dimension(5,1));
      optionPanel.add(jLabel3);
      filterButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/stock_standard-filter.png")));
      filterButton.setToolTipText("Configure Device Filters");
      filterButton.setMargin(new Insets(2,2,2,2));
      filterButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            filterButtonActionPerformed(evt);
         }
      });
      optionPanel.add(filterButton);
      BtmPanel.add(optionPanel,BorderLayout.WEST);
      netConfBtn.setFont(netConfBtn.getFont());
      netConfBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png")));
      netConfBtn.setText("Networks");
      netConfBtn.setToolTipText("Network Configuration");
      netConfBtn.setMargin(new Insets(2,2,2,2));
      netConfBtn.setMaximumSize(new Dimension(100,40));
      netConfBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            netConfBtnActionPerformed(evt);
         }
      });
      BtmPanel.add(netConfBtn,BorderLayout.EAST);
      // TopPanel uses a three-column grid. Row 0 holds the connection icon, the title, which takes
      // all spare width through weightx 1.0, and the close button anchored right. Row 1 is the
      // options bar spanning all three columns.
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=0;
      gridBagConstraints.gridy=1;
      gridBagConstraints.gridwidth=3;
      gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
      TopPanel.add(BtmPanel,gridBagConstraints);
      TopLeftPanel.setOpaque(false);
      TopLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
      ConnectLabel.setHorizontalAlignment(SwingConstants.LEFT);
      // The connection label starts with the disconnected icon.
      ConnectLabel.setIcon(disconnIcon);
      TopLeftPanel.add(ConnectLabel);
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=0;
      gridBagConstraints.gridy=0;
      TopPanel.add(TopLeftPanel,gridBagConstraints);
      TitleLabel.setFont(new Font("Dialog",1,12));
      TitleLabel.setForeground(new Color(255,255,255));
      TitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      TitleLabel.setText("Device Browser");
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=1;
      gridBagConstraints.gridy=0;
      gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx=1.0;
      TopPanel.add(TitleLabel,gridBagConstraints);
      TopRightPanel.setOpaque(false);
      TopRightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,2,2));
      CloseButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/close.png")));
      CloseButton.setBorder(null);
      CloseButton.setFocusPainted(false);
      CloseButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            CloseButtonActionPerformed(evt);
         }
      });
      TopRightPanel.add(CloseButton);
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=2;
      gridBagConstraints.gridy=0;
      gridBagConstraints.anchor=GridBagConstraints.EAST;
      TopPanel.add(TopRightPanel,gridBagConstraints);
      add(TopPanel,BorderLayout.NORTH);
      showHideBtnsBackPanel.setLayout(new BorderLayout(0,3));
      btmPanel.setMinimumSize(new Dimension(369,98));
      // The grid has 4 rows by 2 columns, which gives exactly 8 cells for the 8 action buttons
      // below. Adding a ninth button needs another row.
      btmPanel.setLayout(new GridLayout(4,2,2,2));
      stateButton.setFont(stateButton.getFont());
      stateButton.setText("State Monitor");
      // Every action button starts disabled. Only enableButtons turns them on, once a device is
      // selected.
      stateButton.setEnabled(false);
      stateButton.setMargin(new Insets(2,2,2,2));
      stateButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            stateButtonActionPerformed(evt);
         }
      });
      btmPanel.add(stateButton);
      logButton.setFont(logButton.getFont());
      logButton.setText("Data Log");
      logButton.setEnabled(false);
      logButton.setMargin(new Insets(2,2,2,2));
      logButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            logButtonActionPerformed(evt);
         }
      });
      btmPanel.add(logButton);
      colorButton.setFont(colorButton.getFont());
      colorButton.setText("Color Control");
      colorButton.setEnabled(false);
      colorButton.setMargin(new Insets(2,2,2,2));
      colorButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            colorButtonActionPerformed(evt);
         }
      });
      btmPanel.add(colorButton);
      tsxButton.setFont(tsxButton.getFont());
      tsxButton.setText("Rig Control");
      tsxButton.setEnabled(false);
      tsxButton.setMargin(new Insets(2,2,2,2));
      tsxButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            tsxButtonActionPerformed(evt);
         }
      });
      btmPanel.add(tsxButton);
      wizButton.setFont(wizButton.getFont());
      wizButton.setText("Calibration Wizard");
      wizButton.setEnabled(false);
      wizButton.setMargin(new Insets(2,2,2,2));
      wizButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            wizButtonActionPerformed(evt);
         }
      });
      btmPanel.add(wizButton);
      webconfButton.setFont(webconfButton.getFont());
      webconfButton.setText("Device Configuration");
      webconfButton.setEnabled(false);
      webconfButton.setMargin(new Insets(2,2,2,2));
      webconfButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            webconfButtonActionPerformed(evt);
         }
      });
      btmPanel.add(webconfButton);
      thresholdBtn.setFont(thresholdBtn.getFont());
      thresholdBtn.setText("Threshold Editor");
      thresholdBtn.setEnabled(false);
      thresholdBtn.setMargin(new Insets(2,2,2,2));
      thresholdBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            thresholdBtnActionPerformed(evt);
         }
      });
      btmPanel.add(thresholdBtn);
      firmwareUploadBtn.setFont(firmwareUploadBtn.getFont());
      firmwareUploadBtn.setText("Firmware Upload");
      firmwareUploadBtn.setToolTipText("Select one sip to open the firmware upload.");
      firmwareUploadBtn.setEnabled(false);
      firmwareUploadBtn.setMargin(new Insets(2,2,2,2));
      firmwareUploadBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            firmwareUploadBtnActionPerformed(evt);
         }
      });
      btmPanel.add(firmwareUploadBtn);
      showHideBtnsBackPanel.add(btmPanel, BorderLayout.CENTER);
      hideBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png")));
      hideBtn.setFocusPainted(false);
      hideBtn.setMargin(new Insets(0,0,0,0));
      hideBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            hideBtnActionPerformed(evt);
         }
      });
      // hideBtn sits above the action grid, inside the same panel that is docked at the bottom.
      showHideBtnsBackPanel.add(hideBtn,BorderLayout.PAGE_START);
      add(showHideBtnsBackPanel, BorderLayout.SOUTH);
      // The scroll pane is added without a view. The list or the tree is placed into it elsewhere.
      add(ScrollPane,BorderLayout.CENTER);
   }

   private void DeviceListMousePressed(MouseEvent evt) {
      maybeShowPopup(evt);
   }

   private void DeviceListMouseReleased(MouseEvent evt) {
      maybeShowPopup(evt);
   }

   private void DeviceListValueChanged(ListSelectionEvent evt) {
      modelLock.lock();
      try {
         int[] selection=DeviceList.getSelectedIndices();
         if ((selection==null)||(selection.length==0)) {
            return;
         }
         // The first selected index sets the type for the whole selection. Other indices of a
         // different type are dropped. Unlike the tree handler, groups are not skipped here.
         int firstNodeType=getEntryType(listModel.getElementAt(selection[0]));
         int thisNodeType;
         for (int i : selection) {
            thisNodeType=getEntryType(listModel.getElementAt(i));

            if (firstNodeType!=thisNodeType) {
               // Deselecting an index fires valueChanged again before this loop ends, so the lock
               // must allow the same thread to re-enter.
               DeviceList.removeSelectionInterval(i, i);
            }
         }
      } finally {
         // This runs in the finally block, so an empty selection still reaches enableButtons and
         // disables the action buttons.
         enableButtons(getListSelection());
         modelLock.unlock();
      }
   }

   private void CloseButtonActionPerformed(ActionEvent evt) {
      // The old value 0 and the new value 1 differ, so the event is always delivered.
      // firePropertyChange skips values that are equal.
      firePropertyChange("close", 0, 1);
   }

   private void netConfBtnActionPerformed(ActionEvent evt) {
      // This is the same 0-to-1 pattern, so listeners for "netconfig" are notified on every click.
      firePropertyChange("netconfig", 0, 1);
   }

   private void stateButtonActionPerformed(ActionEvent evt) {
      // Each action button passes a fixed key to openWindows. The key decides which window is
      // opened for the selected devices.
      openWindows("state");
   }

   private void logButtonActionPerformed(ActionEvent evt) {
      openWindows("datalog");
   }

   private void colorButtonActionPerformed(ActionEvent evt) {
      openWindows("color");
   }

   private void tsxButtonActionPerformed(ActionEvent evt) {
      openWindows("rigcontrol");
   }

   private void webconfButtonActionPerformed(ActionEvent evt) {
      openWindows("config");
   }

   private void updateSorting() {
      // The selection is captured before sorting and restored afterwards, so it follows the items
      // rather than their old positions.
      List<Object> items = null;
      modelLock.lock();
      try {
         // Only the view currently shown supplies the selection, and it is reapplied after both
         // models are re-sorted.
         items = getShowAsTree() ? getTreeSelection(true) : getListSelection();
      } finally {
         // The lock is released while sortTree and sortList run. It is taken again only to restore
         // the selection.
         modelLock.unlock();
      }
      sortTree();
      sortList();
      modelLock.lock();
      try {
         reselectItems(items);
      } finally {
         modelLock.unlock();
      }
   }

   private void sortAfterIPBtnActionPerformed(ActionEvent evt) {
      updateSorting();
   }

   private void sortAfterNameBtnActionPerformed(ActionEvent evt) {
      updateSorting();
   }

   private void showAsTreeBtnActionPerformed(ActionEvent evt) {
      showAsTree();
   }

   private void showAsListBtnActionPerformed(ActionEvent evt) {
      showAsList();
   }

   private void firmwareUploadBtnActionPerformed(ActionEvent evt) {
      openWindows("firmwareupload");
   }

   private void sortAfterDevNumbBtnActionPerformed(ActionEvent evt) {
      updateSorting();
   }

   private void DeviceTreeValueChanged(TreeSelectionEvent evt) {
      modelLock.lock();
      try {
         TreePath[] tps=DeviceTree.getSelectionPaths();
         if ((tps==null)||(tps.length==0)) {
            return;
         }
         DefaultMutableTreeNode tmp=(DefaultMutableTreeNode)tps[0].getLastPathComponent();
         boolean decided=false;
         // A group node has entry type -1. Groups at the head of the selection are dropped one by
         // one until the first entry is a real item. Each removal changes the selection and raises
         // another selection event, which runs this handler again on the same thread while the
         // lock is held, so the lock must let a thread acquire it again.
         int firstNodeType=-1;
         while (!decided) {
            decided=true;
            firstNodeType=getEntryType(tmp.getUserObject());
            //First selected Elem is a group => deselect and continue with second selected elem
            if (firstNodeType==-1) {
               DeviceTree.removeSelectionPath(tps[0]);
               decided=false;
               // Re-read the selection after every removal, because the old array still holds the
               // removed path. If only groups were selected, nothing is left and the method
               // returns.
               tps=DeviceTree.getSelectionPaths();
               if ((tps==null)||(tps.length==0)) {
                  return;
               }
               tmp=(DefaultMutableTreeNode)tps[0].getLastPathComponent();
            }
         }
         int thisNodeType;
         // Anything whose type differs from the first kept entry is deselected, and that includes
         // groups lower in the selection. A mixed pick of types can never stay selected.
         for (int i=0; i<tps.length; i++) {
            TreePath path=tps[i];
            tmp=(DefaultMutableTreeNode)path.getLastPathComponent();
            thisNodeType=getEntryType(tmp.getUserObject());
            if (thisNodeType!=firstNodeType) {
               DeviceTree.removeSelectionPath(path);
            }
         }
      } finally {
         // This runs in the finally block, so the buttons are updated on the early returns too. An
         // emptied selection disables them.
         enableButtons(getTreeSelection(false));
         modelLock.unlock();
      }
   }

   /**
    * java.util.Timer runs this task on its own thread, not on the Swing event thread. That is why
    * the selection handlers and updateSorting take modelLock around model access.
    */
   private class UpdateTask extends TimerTask{
      public void run() {
         updateModel();
      }
   }

}
