package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends javax.swing.JPanel implements XPortUtilities{

    private final ImageIcon hideArrow = new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png"));
    private final ImageIcon showArrow = new ImageIcon(getClass().getResource("/wellerix/icons/ShowVertArrow.png"));
    private boolean show = true;
    private BettyBrowser bettyBrowser;
    private XPortBrowser xportBrowser;
    private XPortHandler xpHandler;
    private Lock modelLock;
    private DefaultTreeModel treeModel;
    private DefaultListModel listModel;
    private JRootPane jListANDJTreePanel;
    private final JPanel spacer;
    private JList DeviceList;
    private JTree DeviceTree;
    private JScrollPane ScrollPane;
    private JPanel btmPanel;
    private JButton hideBtn;
    private JToggleButton sortAfterDevNumbBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterNameBtn;

    private static class DeviceType {

        String info;

        public DeviceType(String info) {
            this.info = info;
        }

        public DeviceType() {
            info = "unknown";
        }

        @Override
        public String toString() {
            return "DeviceType{" + "info=" + info + '}';
        }
    }

    private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType> {

        final int chainNum;
        final BettyDeviceDescriptor betty;

        public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty) {
            super("3flex Control Chain #" + chainNum);
            this.chainNum = chainNum;
            this.betty = betty;
        }

        public int getNumDevices() {
            DaisyDeviceChain chain = betty.getDaisyChain(chainNum - 1);
            int devices = 0;
            for (DaisyDeviceDescriptor dd : chain) {
                if (!dd.isGhost()) {
                    devices++;
                }
            }
            return devices;
        }

        @Override
        public int compareTo(ChainDeviceType o) {
            return ((Integer) this.chainNum).compareTo(o.chainNum);
        }
    }

    private static class NetNode {

        String address;
        String name;

        @Override
        public String toString() {
            return "NetNode{" + "address=" + address + '}';
        }
    }

    private void hideBtnActionPerformed(ActionEvent evt) {
        if (evt.getSource().equals(hideBtn)) {
            show = !show;
            hideBtn.setIcon(show ? hideArrow : showArrow);
            hideBtn.setToolTipText(show ? "Hide Quick Buttons" : "Show Quick Buttons");
            btmPanel.setVisible(show);

            jListANDJTreePanel.requestFocusInWindow();
        }
    }       

    private void wizButtonActionPerformed(ActionEvent evt) {
        openWindows("calibwiz");
    }

    private void thresholdBtnActionPerformed(ActionEvent evt) {
        openWindows("threshold");
    }

    private void filterButtonActionPerformed(ActionEvent evt) {
        showFilterDialog();
    }

    private void DeviceListMouseMoved(MouseEvent evt) {
        maybeShowToolbar(evt);
    }

    private void DeviceListMouseExited(MouseEvent evt) {
        maybeShowToolbar(evt);
    }  
        

    private void setTreeSelectionToList() {
        DeviceList.clearSelection();
        List<Object> t = getTreeSelection(false);
        if (t.isEmpty()) {
            return;
        }
        for (Object item : t) {
            if (item instanceof BettyDeviceDescriptor || item instanceof ComparableDaisyDeviceDescriptor || item instanceof SIMComponent || item instanceof XPortComponent) {
                DeviceList.getSelectionModel().addSelectionInterval(listModel.indexOf(item), listModel.indexOf(item));
            }
        }        
    }

    private void setListSelectionToTree() {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        DeviceTree.clearSelection();        
        List<Object> l = getListSelection();
        if (l.isEmpty()) {
            return;
        }
        TreePath[] tps = new TreePath[l.size()];
        int tpsIndex = 0;
        for (Object item : l) {
            Enumeration rootChildren = rootNode.preorderEnumeration();
            while (rootChildren.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootChildren.nextElement();
                if (item.equals(node.getUserObject())) {
                    if (tpsIndex < tps.length) {
                        Array.set(tps, tpsIndex, new TreePath(node.getPath()));
                        tpsIndex++;
                    }
                }
            }
        }
        DeviceTree.getSelectionModel().addSelectionPaths(tps);
        DeviceTree.repaint();
    }

    /**
     * Gets a list of the user objects of the selected tree nodes
     */
    private List<Object> getTreeSelection(boolean realSelection) {
        List<Object> nodes = new LinkedList<Object>();
        TreePath[] paths = DeviceTree.getSelectionModel().getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return nodes;
        }
        for (TreePath tp : paths) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) tp.getLastPathComponent();
            Object treeNode = dmt.getUserObject();
            if ((treeNode instanceof BettyDeviceDescriptor) && !nodes.contains(treeNode)) {
                nodes.add((BettyDeviceDescriptor) treeNode);
            }
            if (treeNode instanceof ComparableDaisyDeviceDescriptor) {
                if (!nodes.contains(treeNode)) {
                    nodes.add((ComparableDaisyDeviceDescriptor) treeNode);
                }
            } else if (treeNode instanceof XPortComponent) {
                if (!nodes.contains(treeNode)) {
                    nodes.add((XPortComponent) treeNode);
                }
            } else if (treeNode instanceof SIMComponent) {
                if (!nodes.contains(treeNode)) {
                    nodes.add((SIMComponent) treeNode);
                }
            } else if (treeNode instanceof DeviceType) {
                if (realSelection) {
                    if (!nodes.contains(treeNode)) {
                        nodes.add(treeNode);
                    }
                } else {
                    Enumeration childs = dmt.children();
                    while (childs.hasMoreElements()) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) childs.nextElement();
                        Object comp = node.getUserObject();
                        if (comp instanceof BettyDeviceDescriptor || comp instanceof ComparableDaisyDeviceDescriptor || comp instanceof SIMComponent || comp instanceof XPortComponent) {
                            if (!nodes.contains(comp)) {
                                nodes.add(comp);
                            }
                        }
                    }
                }
            }

        }
        return nodes;
    }

    private List<Object> getListSelection() {
        List<Object> nodes = new LinkedList<Object>();
        Object[] vals = DeviceList.getSelectedValues();
        if (vals == null || vals.length == 0) {
            return nodes;
        }
        for (Object o : vals) {
            if (o instanceof BettyDeviceDescriptor) {
                nodes.add((BettyDeviceDescriptor) o);
            }
            if (o instanceof ComparableDaisyDeviceDescriptor) {
                nodes.add((ComparableDaisyDeviceDescriptor) o);
            }
            if (o instanceof SIMComponent) {
                nodes.add((SIMComponent) o);
            }
            if (o instanceof XPortComponent) {
                nodes.add((XPortComponent) o);
            }
        }
        return nodes;
    }

    private void reselectItems(List<Object> l) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        if (l.isEmpty()) {
            return;
        }
        DeviceList.clearSelection();
        DeviceTree.clearSelection();
        TreePath[] tps = new TreePath[l.size()];
        int tpsIndex = 0;
        for (Object item : l) {
            Enumeration rootChildren = rootNode.preorderEnumeration();
            while (rootChildren.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootChildren.nextElement();
                if (item.equals(node.getUserObject())) {
                    if (tpsIndex < tps.length) {
                        Array.set(tps, tpsIndex, new TreePath(treeModel.getPathToRoot(node)));
                        tpsIndex++;
                    }
                }
            }
            if (!getShowAsTree()) {
                if (item instanceof BettyDeviceDescriptor || item instanceof ComparableDaisyDeviceDescriptor || item instanceof SIMComponent || item instanceof XPortComponent) {
                    DeviceList.getSelectionModel().addSelectionInterval(listModel.indexOf(item), listModel.indexOf(item));
                }
            }
        }
        DeviceTree.getSelectionModel().addSelectionPaths(tps);
    }

    private void showAsTree() {

        jListANDJTreePanel.getContentPane().removeAll();
        jListANDJTreePanel.getContentPane().add(DeviceTree, BorderLayout.CENTER);
        jListANDJTreePanel.getContentPane().add(spacer, BorderLayout.SOUTH);
        setListSelectionToTree();
        ScrollPane.repaint();
        DeviceTree.repaint();
        this.validate();
    }

    private void showAsList() {

        jListANDJTreePanel.getContentPane().removeAll();
        jListANDJTreePanel.getContentPane().add(DeviceList, BorderLayout.CENTER);
        jListANDJTreePanel.getContentPane().add(spacer, BorderLayout.SOUTH);
        setTreeSelectionToList();
        ScrollPane.repaint();
        DeviceList.repaint();
        this.validate();
    }

    private void sortList() {
        if (!sortAfterIPBtn.isSelected() && !sortAfterNameBtn.isSelected() && !sortAfterDevNumbBtn.isSelected()) {
            //the check button is not selected - nothing to do
            return;
        }
        
        sortBrowsers();
                
        modelLock.lock();
        try {
            if (this.listModel.size()==1) return;
            
            LinkedList<TeeBeeTwoDeviceDescriptor> bettyList = new LinkedList<TeeBeeTwoDeviceDescriptor>();
            LinkedList<SnuDeviceDescriptor> snuList = new LinkedList<SnuDeviceDescriptor>();
            LinkedList<TwmDeviceDescriptor> twmList = new LinkedList<TwmDeviceDescriptor>();
            LinkedList<SpgDeviceDescriptor> spgList = new LinkedList<SpgDeviceDescriptor>();
            LinkedList<ComparableDaisyDeviceDescriptor> daisyList = new LinkedList<ComparableDaisyDeviceDescriptor>();
            LinkedList<XPortComponent> xportList = new LinkedList<XPortComponent>();
            LinkedList<Object> otherList = new LinkedList<Object>(); //make sure no objects dissappear                    

            
            for (Object o : listModel.toArray()) {
                if (o instanceof TeeBeeTwoDeviceDescriptor) {
                    bettyList.add((TeeBeeTwoDeviceDescriptor) o);
                } else if (o instanceof SnuDeviceDescriptor) {
                    snuList.add((SnuDeviceDescriptor) o);
                } else if (o instanceof TwmDeviceDescriptor) {
                    twmList.add((TwmDeviceDescriptor) o);
                } else if (o instanceof SpgDeviceDescriptor) {
                    spgList.add((SpgDeviceDescriptor) o);
                } else if (o instanceof ComparableDaisyDeviceDescriptor) {
                    daisyList.add((ComparableDaisyDeviceDescriptor) o);
                } else if (o instanceof XPortComponent) {
                    xportList.add((XPortComponent) o);
                } else {
                    otherList.add(o);
                }
            }            
            //we have now one pool of items for every Class...
            //and we can sort them now
            Collections.sort(bettyList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(snuList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(twmList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(daisyList, ComparableDaisyDeviceDescriptor.parentSipAndChainAddressComparator);
            Collections.sort(xportList, xpHandler.xportComparator);           
            //writing them back to the model is easy now
            listModel.clear();
            for (TeeBeeTwoDeviceDescriptor s : bettyList) {
                listModel.addElement(s);
            }
            for (SnuDeviceDescriptor s : snuList) {
                listModel.addElement(s);
            }
            for (TwmDeviceDescriptor s : twmList) {
                listModel.addElement(s);
            }
            for (SpgDeviceDescriptor s : spgList) {
                listModel.addElement(s);
            }            
            for (ComparableDaisyDeviceDescriptor s : daisyList) {
                listModel.addElement(s);
            }
            for (XPortComponent s : xportList) {
                listModel.addElement(s);
            }
            for (Object s : otherList) {
                listModel.addElement(s);
            }

        } finally {
            modelLock.unlock();
        }
        DeviceList.updateUI();
    }

    private boolean isTreeSorted() {
        if (!sortAfterIPBtn.isSelected() && !sortAfterNameBtn.isSelected() && !sortAfterDevNumbBtn.isSelected()) {
            //the check button is not selected - nothing to do
            return true;
        }
        boolean sorted = false;
        modelLock.lock();
        try {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            sorted = isSubtreeSorted(rootNode, true);
        } finally {
            modelLock.unlock();
        }
        return sorted;
    }

    private boolean isSubtreeSorted(DefaultMutableTreeNode rootNode, boolean recursive) {
        boolean sorted = true;
        Comparator<DefaultMutableTreeNode> comp = getComparator(rootNode);
        Enumeration nets = rootNode.children();
        DefaultMutableTreeNode old = null;
        while (nets.hasMoreElements()) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) nets.nextElement();
            if (old != null) {
                sorted &= comp.compare(dmt, old) >= 0;
            }
            if (recursive && dmt.getLeafCount() > 1 && !dmt.isLeaf()) {
                sorted &= isSubtreeSorted(dmt, recursive);
            }
            old = dmt;
        }
        return sorted;
    }

    private void sortTree() {
        if (!sortAfterIPBtn.isSelected() && !sortAfterNameBtn.isSelected() && !sortAfterDevNumbBtn.isSelected()) {
            //the check button is not selected - nothing to do
            return;
        }

        sortBrowsers();
        
        modelLock.lock();
        try {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            sortSubtree(rootNode);
            DeviceTree.updateUI();
        } finally {
            modelLock.unlock();
        }
    }

    private void sortSubtree(DefaultMutableTreeNode rootNode) {
        Comparator<DefaultMutableTreeNode> comp = getComparator(rootNode);
        //Create a pool of all subnodes that are to be sorted
        LinkedList<DefaultMutableTreeNode> sortList = new LinkedList<DefaultMutableTreeNode>();
        Enumeration nets = rootNode.children();
        while (nets.hasMoreElements()) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) nets.nextElement();
            sortList.add(dmt);
        }
        Collections.sort(sortList, comp);
        int i = 0;
        for (DefaultMutableTreeNode node : sortList) {
            this.treeModel.insertNodeInto(node, rootNode, i++);
        }

        // Sort subtrees
        for (DefaultMutableTreeNode node : sortList) {
            if (!node.isLeaf()) {
                sortSubtree(node);
            }
        }

    }

    private void sortBrowsers() {
        if (bettyBrowser != null) {
            bettyBrowser.setDeviceListSortParameter(getSortAfter());
        }
        if (xportBrowser != null) {
            xpHandler.setXPortDeviceListSortParameter(getSortAfter());
        }
    }
        
    private Comparator<DefaultMutableTreeNode> getComparator(DefaultMutableTreeNode rootNode) {
            if (rootNode.isRoot()) {
                return netComparator;
        } else if (rootNode.getUserObject() instanceof NetNode) {
            return typeComparator;
        } else if (rootNode.getUserObject() instanceof BettyDeviceDescriptor || rootNode.getUserObject() instanceof ChainDeviceType) {
            return daisyDeviceComparator;
        } else if (rootNode.getUserObject() instanceof DeviceType) {
            return deviceComparator;
        } else {
            System.err.println("Error: no sorting method");
                return null;
            }
        }
        
    private static int compareDeviceTypes(DeviceType d1, DeviceType d2) {
        return d1.info.compareTo(d2.info);
    }

    private static int compareNetNodes(NetNode n1, NetNode n2) {
        return n1.address.compareTo(n2.address);
    }
        
    private static final Comparator<DefaultMutableTreeNode> netComparator = new Comparator<DefaultMutableTreeNode>() {
        @Override
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            if (o1.getUserObject() instanceof NetNode) {
                if (o2.getUserObject() instanceof NetNode) {
                    NetNode n1 = (NetNode) o1.getUserObject();
                    NetNode n2 = (NetNode) o2.getUserObject();
                    return compareNetNodes(n1, n2);
                } else {
                        return -1;
                    }
                } else {
                    if (o2.getUserObject() instanceof NetNode) {
                        return 1;
                    } else {
                        if (o2.hashCode() > o1.hashCode()) {
                            return 1;
                        } else {
                            return -1;
                        }
                }
                }
            }
        };
        
    private static final Comparator<DefaultMutableTreeNode> typeComparator = new Comparator<DefaultMutableTreeNode>() {
        @Override
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            if (o1.getUserObject() instanceof DeviceType && o2.getUserObject() instanceof DeviceType) {
                DeviceType bc11 = (DeviceType) o1.getUserObject();
                DeviceType bc22 = (DeviceType) o2.getUserObject();
                return compareDeviceTypes(bc11, bc22);
                } else {
                if (o2.hashCode() > o1.hashCode()) {
                    return 1;
                } else {
                    return -1;
                }
                }
            }
        };
        
    private Comparator<DefaultMutableTreeNode> deviceComparator = new Comparator<DefaultMutableTreeNode>() {
            @Override
            public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
                if (o1.getUserObject() instanceof BettyDeviceDescriptor && o2.getUserObject() instanceof BettyDeviceDescriptor) {
                    BettyDeviceDescriptor bc11 = (BettyDeviceDescriptor) o1.getUserObject();
                    BettyDeviceDescriptor bc22 = (BettyDeviceDescriptor) o2.getUserObject();
                    return BettyBrowser.compareBettyComps(bc11, bc22);
                } else if (o1.getUserObject() instanceof XPortComponent && o2.getUserObject() instanceof XPortComponent) {
                    XPortComponent xp11 = (XPortComponent) o1.getUserObject();
                    XPortComponent xp22 = (XPortComponent) o2.getUserObject();
                    return xpHandler.compareXPortComps(xp11, xp22);
                } else {
                    return 0;
                }
                }
            };
        
    private Comparator<DefaultMutableTreeNode> daisyDeviceComparator = new Comparator<DefaultMutableTreeNode>() {
            @Override
            public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
                if (o1.getUserObject() instanceof ComparableDaisyDeviceDescriptor && o2.getUserObject() instanceof ComparableDaisyDeviceDescriptor) {
                    ComparableDaisyDeviceDescriptor xp11 = (ComparableDaisyDeviceDescriptor) o1.getUserObject();
                    ComparableDaisyDeviceDescriptor xp22 = (ComparableDaisyDeviceDescriptor) o2.getUserObject();
                    return ComparableDaisyDeviceDescriptor.globalChainAddressComparatorInverted.compare(xp11, xp22);
                } else if (o1.getUserObject() instanceof ChainDeviceType && o2.getUserObject() instanceof ChainDeviceType) {
                    ChainDeviceType c1 = (ChainDeviceType) o1.getUserObject();
                    ChainDeviceType c2 = (ChainDeviceType) o2.getUserObject();
                    return c1.compareTo(c2);
                } else {
                    return 0;
                }
            }
    };     
    
    private DefaultMutableTreeNode getLeafToIP(String ip, String net) {
        Enumeration nets = getNetNode(net).children();
        DefaultMutableTreeNode chassisNode = null;
        while (nets.hasMoreElements()) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) nets.nextElement();
            if (dmt.getUserObject() instanceof DeviceType) {
                Enumeration leafs = dmt.children();
                while (leafs.hasMoreElements()) {
                    DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) leafs.nextElement();
                    if (leaf.getUserObject() instanceof XPortComponent && ((XPortComponent) leaf.getUserObject()).getIPString().equalsIgnoreCase(ip)) {
                        return leaf;
                    } else if (leaf.getUserObject() instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor) leaf.getUserObject()).getIPString().equalsIgnoreCase(ip)) {
                        return leaf;
                    }
                }
            }
        }
        return chassisNode;
    }
    
    
}
