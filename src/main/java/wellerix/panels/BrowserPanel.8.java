package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.gui.image.Bicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;

import zennotra.systemdump.SystemDump;
import zennotra.systemdump.SystemDumpException;
import zennotra.systemdump.SystemDumpProgressPanel;
import zennotra.tb2basics.TFCCFileChooser;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities
{
    /**
     * If the resource is missing, getResource returns null and the ImageIcon constructor throws,
     * so the panel cannot be built without this icon.
     */
    private final ImageIcon wizIcon = new ImageIcon(getClass().getResource("/wellerix/icons/wizard-16x16.png"));
    private BettyBrowser bettyBrowser;
    private XPortHandler xpHandler;
    private final DeviceFilter deviceFilter;
    private static class DeviceType
    {
        String info;
        
        public DeviceType(String info)
        {
            this.info = info;
        }

        public DeviceType()
        {
            this.info = "unknown";
        }

        @Override
        public String toString()
        {
            return "DeviceType{" + "info=" + info + '}';
        }
        
        
    }

    private static class NetNode
    {
        String address;
        String name;
        @Override
        public String toString()
        {
            return "NetNode{" + "address=" + address + '}';
        }
    };

    private static class UsbNode
    {

        String version;
    };
    
     private ActionListener PopupMenuActionListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
      
            // Branches match by prefix and the first hit wins, so a new command must not start
            // with any prefix tested before it, or it lands in that earlier handler.
            if(e.getActionCommand().startsWith("assignTo"))
            {
               
                assignChassisToXPort(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("remove"))
            {
                removeAssignment(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("reset"))
            {
                handleReset(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("openXportNetworkSettings"))
            {
                handleXPortNetworkSettings(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("openResetCtrl"))
            {
                handleOpenResetCtrl(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("networksettings"))
            {
                handleOpenNetworkSettingsDialog(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("licensehack"))
            {
                handleOpenLicenseHack(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("devicetypesettings"))
            {
                handleSetDeviceType(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("chassistypesettings"))
            {
                handleChassisType(e.getActionCommand());
            }
            
            else
            {
                // Commands that no branch above claims must read "name#value". The split limit of
                // 2 keeps any later '#' in the value, so "open#a#b" fires property "open" with
                // value "a#b".
                String[] action = e.getActionCommand().split("#",2);
                // The old value is always "", and PropertyChangeSupport drops events whose old and
                // new values are equal, so a command "name#" with an empty value fires nothing.
                firePropertyChange(action[0], "", action[1]);
            }
        }
    };
    
     /**
     * Fires a property change named after the given type, carrying the IPs of
     * the selected TeeBeeTwo devices, each followed by ';'.
     * 
     * @param type the name of the property change to fire
     */
    private synchronized void openWindows(String type)
    {
        // The selection is read from whichever view is active; anything that is not a TeeBeeTwo
        // descriptor is skipped below.
        List<Object> devices = getShowAsTree()? getTreeSelection(false) : getListSelection();
        String s = "";
        for(Object dev : devices)
        {
            if(dev instanceof TeeBeeTwoDeviceDescriptor)
            {
                TeeBeeTwoDeviceDescriptor bc = (TeeBeeTwoDeviceDescriptor)dev;
                s = s + bc.getIPString() + ";";
            }
        }
        firePropertyChange(type, "", s);
    }

    
    /**
     * ignores the filters
     */
    private int countDevicesForType(DefaultMutableTreeNode typeNode)
    {
        return typeNode.getChildCount();
    }

    private static String generateSIMTooltip(SIMComponent sim)
    {
        String tooltip = "<html> <TABLE>";
        LinkedList<HashMap<String, String>> tooltips = SIMBrowserLEDs.getTooltip();
        LinkedList<String> states = sim.getStates();
        for(int i = 0; i < states.size();i++)
        {
            // Tooltip tables are matched to states by position: the i-th state is looked up in the
            // i-th table, so there must be at least as many tables as states. A state missing from
            // its table appends the text "null".
            HashMap<String, String> tips = tooltips.get(i);
            tooltip += "<TR>" + tips.get(states.get(i)) + "</TR>";
        }
        tooltip += "</TABLE></html>";
        return tooltip;
    }

    public void quit()
    {
        // The handler may not exist, and then quit does nothing.
        if(xpHandler != null) xpHandler.quit();
    }

    private void applyFilters(List<BettyDeviceDescriptor> bettyList, List<SIMComponent> simList, List<XPortComponent> xportList)
    {
        // Betty devices are filtered one by one, while SIM and XPort entries are shown or cleared
        // as whole groups. All three lists are changed in place.
        deviceFilter.applyTo(bettyList);
        if(!deviceFilter.isShown("SIM")) simList.clear();
        if(!deviceFilter.isShown("XPORT")) xportList.clear();
    }

    private void showFilterDialog()
    {
        BrowserFilterPanel filterPanel = new BrowserFilterPanel();
        filterPanel.setExcludeList(deviceFilter);
        // An ownerless window placed to the right of and below the filter button serves as parent,
        // so the dialog opens near the button. getLocationOnScreen needs the button to be showing.
        Window w = new Window((Frame)null);
        Point p = filterButton.getLocationOnScreen();
        w.setLocation(p.x + filterButton.getWidth() + 135, p.y + 150);
        w.setVisible(true);
        // 0 is OK_OPTION. On OK the filter is replaced completely and stored; cancel or close
        // leaves it unchanged.
        if(0 == JOptionPane.showConfirmDialog(w, filterPanel, "Device Filters", JOptionPane.OK_CANCEL_OPTION))
        {
            deviceFilter.clear();
            deviceFilter.addAll(filterPanel.getExcludeList());
            deviceFilter.store();
        }
        w.dispose();
    }

    private JMenuItem createStatusDumpItem(List<Object> selection)
    {
        // The selection is copied when the menu item is built, so the dump covers the devices
        // selected at that moment, not at click time. Non-Betty objects are left out.
        final List<BettyDeviceDescriptor> bettyList = new LinkedList<BettyDeviceDescriptor>();
        for(Object o : selection)
        {
            if(o instanceof BettyDeviceDescriptor)
            {
                bettyList.add((BettyDeviceDescriptor)o);
            }
        }
        JMenuItem statusdump = new JMenuItem("Create Status Dump");
        statusdump.setIcon(Bicon.SysDump.getIcon());
        statusdump.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser chooser = new TFCCFileChooser("sysdump");
                // The filter accepts every file, and DIRECTORIES_ONLY still limits the choice to
                // directories. The filter only supplies the "Directories" label, and with the
                // accept-all filter dropped it is the only entry.
                chooser.setFileFilter(new FileFilter()
                {
                    @Override
                    public boolean accept(File f)
                    {
                        return true;
                    }

                    @Override
                    public String getDescription()
                    {
                        return "Directories";
                    }
                });
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setDialogTitle("Select Directory");
                chooser.setApproveButtonText("Select");
                if(chooser.showOpenDialog(BrowserPanel.this.getFrameForDialog()) == JFileChooser.APPROVE_OPTION)
                {
                    SystemDump sd = new SystemDump(bettyList, bettyBrowser, chooser.getSelectedFile());
                    sd.addLogger(new StdOutLogger());
                    SystemDumpProgressPanel pp = new SystemDumpProgressPanel();
                    pp.setSystemDump(sd);
                    JDialog progressDialog = new JDialog(getFrameForDialog());
                    // Not modal, so progress shows while the rest of the UI stays usable. The
                    // dialog and panel are set up before start so progress is visible from the
                    // first step.
                    progressDialog.setModal(false);
                    progressDialog.setLayout(new BorderLayout());
                    progressDialog.add(pp, BorderLayout.CENTER);
                    progressDialog.setSize(900, 600);
                    progressDialog.setTitle("System Status Dump");
                    progressDialog.setIconImage(Bicon.SysDump.getIcon().getImage());
                    progressDialog.setVisible(true);
                    sd.setFrameForDialog(BrowserPanel.this.getFrameForDialog());
                    // Failures in start are only logged; the progress dialog stays open.
                    try
                    {
                        sd.start();
                    }
                    catch(IllegalArgumentException ex)
                    {
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch(SystemDumpException ex)
                    {
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch(IOException ex)
                    {
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        return statusdump;
    }



    private static final Color[] COLOR_WARNING               = new Color[] {new Color(255, 255, 219),new Color(255, 255, 183)};  // light-yellow / dark yellow

    private static final Color[] COLOR_ERROR                 = new Color[] {new Color(255, 239, 239),new Color(255, 219, 219)};  // very light red / red

    private static final Color[] COLOR_BACKGROUND               = new Color[] {new Color(239, 248, 255),new Color(219, 239, 255)};  // light-blue / blue
    private static final Color[] COLOR_FOREGROUND               = new Color[] { new Color(53,53,53), new Color(53,53,53)};  // dark-grey / dark-grey

    /**
     * Both label fonts are bold; they differ only in size, 10 against 11.
     */
    private static final Font LABEL_NORMAL_FONT = new Font(Font.DIALOG, Font.BOLD, 10);

    private static final Font LABEL_BOLD_FONT = new Font(Font.DIALOG, Font.BOLD, 11);

    private static final Font BORDER_FONT = new Font(Font.DIALOG,Font.PLAIN,9);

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

    /**
     * Levels of the device tree; the renderer keeps a separate max width for each.
     */
    private enum NodeHierarchy
    {
        Root, DeviceType, Device, Chain
    }


    /**
     * One set of components serves every cell of both the tree and the list, so anything set for
     * one cell stays for the next unless it is overwritten.
     */
    private class MySipRenderer implements TreeCellRenderer, ListCellRenderer
    {

        /**
         * 30 000 ms. A level whose width is neither raised nor matched within this time is reset
         * by checkToResetWidhts.
         */
        private final long maxWwaitTime = 30000; // in millis, meaning, if in 30 seconds no new width is found -> reset.

        // for the tree renderer
        // use of volatile to avoid caching for a specific thread..
        private volatile int maxWroot = 0;
        private volatile int maxWdevtype = 0;
        private volatile int maxWdev = 0;
        private volatile int maxWchain = 0;

        // save the time, so a timer can reset the widhts.
        private volatile long maxWrootTime = 0;
        private volatile long maxWdevtypeTime = 0;
        private volatile long maxWdevTime = 0;
        private volatile long maxWchainTime = 0;

        // for the list use the tree's values
        // for both
        private JLayeredPane layeredpane;

        private JPanel backgroundPanel = new JPanel();
        private JPanel overlayPanel;
        private JLabel iconLabel;
        private JLabel ipLabel;
        private JLabel nameLabel;
        private JLabel versionLabel;
        private JLabel chassisLabel;
        private JLabel xStatus;
        private JLabel overlayLabel;
        private BrowserLEDs statusLEDs;
        private JLabel geoCorrectIcon;
        private GeoCorrectPanelExtension geoExtensionPanel;
        private SIMBrowserLEDs simStatusLEDs;

        private GridBagConstraints ledConstraints;
        private GridBagConstraints ipConstraints;
        private GridBagConstraints nameConstraints;
        private GridBagConstraints chassisConstraints;
        private GridBagConstraints versionConstraints;
        private GridBagConstraints iconConstraints;
        private GridBagConstraints xStatusConstraints;
        private GridBagConstraints geoCorrectIconConstraints;
        private GridBagConstraints geoExtConstraints;
        private GridBagConstraints overlayConstraints;
        
  

        public MySipRenderer()
        {
  
            setBorder(backgroundPanel, false);
            backgroundPanel.setOpaque(true);
            backgroundPanel.setLayout(new GridBagLayout());
            overlayPanel = new JPanel();
            overlayPanel.setOpaque(false);
            overlayPanel.setLayout(new GridBagLayout());
            layeredpane = new JLayeredPane();
            layeredpane.setLayout(new GridBagLayout());
            GridBagConstraints gbc;
            gbc = new GridBagConstraints();
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            // Both panels share cell 0,0 and fill it. The overlay is not opaque, so the background
            // content shows through around the wizard icon.
            layeredpane.add(overlayPanel, gbc, 2);
            layeredpane.add(backgroundPanel, gbc, 1);

            iconLabel = new javax.swing.JLabel();
            iconLabel.setOpaque(false);

            overlayLabel = new javax.swing.JLabel();
            overlayLabel.setOpaque(false);
            overlayLabel.setIcon(wizIcon);
            
            ipLabel = new javax.swing.JLabel();
            ipLabel.setOpaque(false);

            nameLabel = new javax.swing.JLabel();
            nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);

            versionLabel = new javax.swing.JLabel();
            versionLabel.setOpaque(false);
            
            chassisLabel = new javax.swing.JLabel();
            chassisLabel.setOpaque(false);
            
            geoCorrectIcon = new javax.swing.JLabel();
            statusLEDs = new BrowserLEDs();
            simStatusLEDs = new SIMBrowserLEDs();
            geoExtensionPanel = new GeoCorrectPanelExtension();
            geoExtensionPanel.setLabelFont(LABEL_NORMAL_FONT);
            xStatus = new javax.swing.JLabel();
            xStatus.setOpaque(false);

            // Cell layout: column 0 holds the icon over rows 0-2. Row 0 is IP and name, row 1 is
            // version and chassis, row 2 is the LEDs or the status text, and row 3 is the geo
            // extension across all four columns. Column 3 holds the geo icon in rows 0-1.
            iconConstraints = new GridBagConstraints();
            iconConstraints.gridx = 0;
            iconConstraints.gridy = 0;
            iconConstraints.gridheight = 3;
            iconConstraints.gridwidth = 1;
            iconConstraints.anchor = GridBagConstraints.CENTER;
            iconConstraints.insets = new Insets(0,2,0,2);

            // A single space gives the label a text height before real content is set, so the row
            // keeps its height while empty.
            ipLabel.setText(" "); // NOI18N

            ipConstraints = new GridBagConstraints();
            ipConstraints.gridx = 1;
            ipConstraints.gridy = 0;
            ipConstraints.gridheight = 1;
            ipConstraints.gridwidth = 1;
            ipConstraints.anchor = GridBagConstraints.WEST;
            ipConstraints.insets = new Insets(0,1,0,1);

            nameConstraints = new GridBagConstraints();
            nameConstraints.gridx = 2;
            nameConstraints.gridy = 0;
            nameConstraints.gridwidth = 1;
            nameConstraints.gridheight = 1;
            nameConstraints.fill = GridBagConstraints.HORIZONTAL;
            nameConstraints.anchor = GridBagConstraints.WEST;
            nameConstraints.insets = new Insets(0,1,0,1);
            nameConstraints.weightx = 1;

            versionConstraints = new GridBagConstraints();
            versionConstraints.gridx = 1;
            versionConstraints.gridy = 1;
            versionConstraints.gridheight = 1;
            versionConstraints.gridwidth = 1;
            versionConstraints.anchor = GridBagConstraints.WEST;
            versionConstraints.insets = new Insets(0,1,0,1);
            versionConstraints.weightx = 1;

            // Same single-space placeholder as the IP label, keeping row 1 at text height.
            chassisLabel.setText(" ");
            chassisConstraints = new GridBagConstraints();
            chassisConstraints.gridx = 2;
            chassisConstraints.gridy = 1;
            chassisConstraints.gridheight = 1;
            chassisConstraints.gridwidth = 1;
            chassisConstraints.anchor = GridBagConstraints.EAST;
            chassisConstraints.insets = new Insets(1,1,1,1);

            ledConstraints = new GridBagConstraints();
            ledConstraints.gridx = 1;
            ledConstraints.gridy = 2;
            ledConstraints.gridheight = 1;
            ledConstraints.gridwidth = 3;
            ledConstraints.anchor = GridBagConstraints.WEST;
            ledConstraints.insets = new Insets(1,1,1,1);
            ledConstraints.weightx = 1;
            ledConstraints.fill = GridBagConstraints.HORIZONTAL;


            geoExtConstraints = new GridBagConstraints();
            geoExtConstraints.gridx = 0;
            geoExtConstraints.gridy = 3;
            geoExtConstraints.gridwidth = 4;
            geoExtConstraints.weightx = 1;
            geoExtConstraints.weighty = 1;
            // The 15 px left inset indents the extension below the icon column.
            geoExtConstraints.insets = new Insets(0,15,0,0);
            geoExtConstraints.fill = GridBagConstraints.BOTH;
            geoExtConstraints.anchor = GridBagConstraints.NORTHWEST;


            geoCorrectIconConstraints = new GridBagConstraints();
            geoCorrectIconConstraints.gridx = 3;
            geoCorrectIconConstraints.gridy = 0;
            geoCorrectIconConstraints.gridheight = 2;
            geoExtConstraints.weighty = 1;
            geoCorrectIconConstraints.insets = new Insets(2,5,2,2);
            geoCorrectIconConstraints.anchor = GridBagConstraints.EAST;

            // Starts in the same cell as the LED constraints, so the LEDs and the status text
            // overlap if both are added to one cell.
            xStatusConstraints = new GridBagConstraints();
            xStatusConstraints.gridx = 1;
            xStatusConstraints.gridy = 2;
            xStatusConstraints.gridheight = 1;
            xStatusConstraints.gridwidth = 2;
            xStatusConstraints.anchor = GridBagConstraints.WEST;
            xStatusConstraints.insets = new Insets(1,1,1,1);
            xStatusConstraints.weightx = 1;
            xStatusConstraints.fill = GridBagConstraints.HORIZONTAL;

            overlayConstraints = new GridBagConstraints();
            overlayConstraints.anchor = GridBagConstraints.NORTHWEST;
            overlayConstraints.insets = new Insets(5,5,5,5);
            overlayConstraints.weightx = 1;
            overlayConstraints.weighty = 1;
            
            overlayPanel.add(overlayLabel,overlayConstraints);
           
        }

        /**
         * reset happens in 30sec if no new width is calculated.
         *
         * @param hierarchy the one to set
         * @param w the new width (is calculated from the renderer).
         * @return the current max width of the hierarchy
         */
        private int setMaxWidth(NodeHierarchy hierarchy, int w)
        {
            // A null hierarchy makes this switch throw NullPointerException, and
            // getNodeHierarchyForUserObject returns null for unknown objects, so callers must
            // check before calling.
            switch(hierarchy)
            {
                case Root:
                    // Widths only grow here. An equal width refreshes the timestamp, and a smaller
                    // one changes neither width nor timestamp, so the max can only drop through
                    // checkToResetWidhts. E.g. 120 then 100 returns 120 both times; if no 120
                    // comes again within 30 s the level resets to 0 and the next 100 becomes the
                    // max.
                    if(w > maxWroot)
                    {
                        maxWroot = w;
                        maxWrootTime = System.currentTimeMillis();
                    }
                    else if(w == maxWroot)
                    {
                        maxWrootTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWroot;
                case DeviceType:
                    if(w > maxWdevtype)
                    {
                        maxWdevtype = w;
                        maxWdevtypeTime = System.currentTimeMillis();
                    }
                    else if(w == maxWdevtype)
                    {
                        maxWdevtypeTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWdevtype;
                case Device:
                    if(w > maxWdev)
                    {
                        maxWdev = w;
                        maxWdevTime = System.currentTimeMillis();
                    }
                    else if(w == maxWdev)
                    {
                        maxWdevTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWdev;
                case Chain:
                    if(w > maxWchain)
                    {
                        maxWchain = w;
                        maxWchainTime = System.currentTimeMillis();
                    }
                    else if(w == maxWchain)
                    {
                        maxWchainTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWchain;

            }
            return -1;
        }

        private int getMaxWidth(NodeHierarchy hierarchy)
        {
            switch(hierarchy)
            {
                case Root:
                    return maxWroot;
                case DeviceType:
                    return maxWdevtype;
                case Device:
                    return maxWdev;
                case Chain:
                    return maxWchain;

            }
            return -1;
        }

        private NodeHierarchy getNodeHierarchyForUserObject(Object obj)
        {
            if(obj instanceof NetNode || obj instanceof UsbNode)
            {
                return NodeHierarchy.Root;
            }
            else if(obj instanceof DeviceType)
            {
                return NodeHierarchy.DeviceType;
            }
            else if(obj instanceof BettyDeviceDescriptor || obj instanceof XPortComponent)
            {
                return NodeHierarchy.Device;
            }
            else if(obj instanceof ComparableDaisyDeviceDescriptor || obj instanceof DaisyDeviceDescriptor)
            {
                return NodeHierarchy.Chain;
            }
            // Any other user object belongs to no level; see setMaxWidth for why this null must
            // not be passed on.
            return null;
        }

        /**
         * Resets the max width of every hierarchy whose width was not set or
         * confirmed within maxWwaitTime.
         */
        public void checkToResetWidhts()
        {
            // Only widths are cleared below, never the timestamps, so a stale level is set to 0
            // again on every later check until a new width arrives. Timestamps start at 0, so the
            // first check clears all four levels.
            long curr = System.currentTimeMillis();
            if(curr - maxWrootTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.Root);
            }
            if(curr - maxWdevtypeTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.DeviceType);
            }
            if(curr - maxWdevTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.Device);
            }
            if(curr - maxWchainTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.Chain);
            }
        }

        public void resetMaxWidth(NodeHierarchy hierarchy)
        {
            switch(hierarchy)
            {
                case Root:
                    maxWroot = 0;
                    break;
                case DeviceType:
                    maxWdevtype = 0;
                    break;
                case Device:
                    maxWdev = 0;
                    break;
                case Chain:
                    maxWchain = 0;
                    break;

            }
        }

        public void resetMaxWidthExcept(NodeHierarchy hierarchy)
        {
            for(NodeHierarchy nh : NodeHierarchy.values())
            {
                if(!nh.equals(hierarchy))
                {
                    resetMaxWidth(nh);
                }
            }
        }

        public void resetMaxWidths()
        {
            // Timestamps are left as they are, so checkToResetWidhts still times each level from
            // its last set width.
            maxWroot = 0; maxWdevtype = 0; maxWdev = 0; maxWchain = 0;


        }

        private void setDeviceIcon(Icon icon)
        {
            // The label is shared by every cell, so this clears any text left by the two-argument
            // overload.
            iconLabel.setIcon(icon); iconLabel.setText("");
        }

        private void setDeviceIcon(Icon icon, String txt)
        {
            iconLabel.setIcon(icon); iconLabel.setText(txt);
        }

        private void setDeviceIcon(String devicetype)
        {
            // Unlike the other overloads this leaves the label text as it was.
            iconLabel.setIcon(getDeviceIcon(devicetype));
        }

    }

    
}
