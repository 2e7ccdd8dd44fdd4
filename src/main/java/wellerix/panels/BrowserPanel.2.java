package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortUtilities;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities {
  
  private BettyBrowser bettyBrowser;
  private SIMBrowser simBrowser;
  private DefaultTreeModel treeModel;
  private DefaultListModel listModel;
  private final DeviceFilter deviceFilter;
  private JList DeviceList;
  private JTree DeviceTree;
  
  /******************
   * <p>
   * The DeviceType object holds information about a special type of device.
   * It is associated to its own node in the TreeModel.
   * </p>
   */
  private static class DeviceType {
    /**
     * This text identifies the type node when grouping devices, so equal text means the same node.
     */
    String info;
    public DeviceType(String info) {
      this.info = info;
    }
    public DeviceType() { this.info = "unknown"; }

    @Override
    public String toString() {
      return "DeviceType{" + "info=" + info + '}';
    }
  } //class DeviceType
  
  
  /****************
   * <p>
   * Extension of DeviceType used for daisy chains.
   * </p>
   */
  private static class ChainDeviceType extends DeviceType 
    implements Comparable<ChainDeviceType>
  {
    /**
     * Used by findChain to locate this chain's node under a SIP node.
     */
    final int chainNum;
    final BettyDeviceDescriptor betty;
    public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty) {
      super("3flex Control Chain #" + chainNum);
      this.chainNum = chainNum;
      this.betty = betty;
    }
    
    public int getNumDevices() {
      int devices = 0;
      // chainNum is 1-based, while getDaisyChain takes a 0-based index.
      DaisyDeviceChain chain = betty.getDaisyChain(chainNum-1);
      for ( DaisyDeviceDescriptor dd : chain ) {
        // Ghost entries are never counted as devices.
        if ( !dd.isGhost() ) {
          devices++;
        }
      }
      return devices;
    } // int getNumDevices

    @Override
    public int compareTo(ChainDeviceType o) {
      // Orders chains by number only.
      return Integer.valueOf(this.chainNum).compareTo(o.chainNum);
    }
  } //class ChainDeviceType
  
  /***************
   * <p>
   * Tree node content for a network interface, identified by its address.
   * </p>
   */
  private static class NetNode {
    String address;
    String name;

    @Override
    public String toString() {
      return "NetNode{" + "address=" + address + '}';
    }
  } //class NetNode
  
  
  private static class UsbNode {
    /**
     * The version of the DLL driver library for SIM recognition.
     */
    String version;
  } // class UsbNode
  
  
  /**
   * Updates the list with devices.
   * @param bettyList The list of betty devices or null.
   * @param simList The list of sim devices or null.
   * @param xportList The list of devices with xport or null.
   */
  private void updateList(List<BettyDeviceDescriptor> bettyList, List<SIMComponent> simList, List<XPortComponent> xportList) {
    // Stays null when DAISY is hidden, bettyList is null or every chain is null or empty. A null
    // daisyList makes the loop below remove every daisy entry from the list.
    LinkedList<ComparableDaisyDeviceDescriptor> daisyList = null;
    if ( deviceFilter.isShown("DAISY") && bettyList != null ) {
      for ( BettyDeviceDescriptor bdd : bettyList ) {
        LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<>();
        bdd.getDaisyDevices(daisyDevices);
        for ( DaisyDeviceChain ddc : daisyDevices ) {
          if ( ddc != null && !ddc.isEmpty() ) {
            if ( daisyList == null ) { 
              daisyList = new LinkedList<>(); 
            }
            for ( DaisyDeviceDescriptor data : ddc ) {
              if ( !data.isGhost() ) {
                ComparableDaisyDeviceDescriptor cmp = new ComparableDaisyDeviceDescriptor(null, data);
                daisyList.add(cmp);
              }
            }
          }
        }
      }
    }
    
    // check if old devices must be removed
    Object[] modellist = listModel.toArray();
    
    // Brackets the whole batch of removals and additions as one adjusting sequence for list
    // listeners.
    DeviceList.setValueIsAdjusting(true);
    
    // Walks a snapshot array, so removing entries from listModel cannot shift or skip items of
    // this loop.
    for ( Object item : modellist ) {
      if ( item instanceof BettyDeviceDescriptor ) {
        BettyDeviceDescriptor bc = (BettyDeviceDescriptor)item;
        if ( bettyList == null || !bettyList.contains(bc) ) {
          // device has disappeared, remove it from list
          listModel.removeElement(bc);
        }
      }
      if ( item instanceof ComparableDaisyDeviceDescriptor ) {
        ComparableDaisyDeviceDescriptor cddd = (ComparableDaisyDeviceDescriptor)item;
        if ( daisyList == null || !daisyList.contains(cddd) ) {
          listModel.removeElement(cddd);
        } 
      }
      
      // The else-if means an item that is an XPortComponent is checked only against xportList,
      // even if it is also a SIMComponent.
      if ( item instanceof XPortComponent ) {
        XPortComponent xport = (XPortComponent)item;
        if ( xportList == null || !xportList.contains(xport) ) {
          listModel.removeElement(xport);
        } 
      }
      else if ( item instanceof SIMComponent ) {
        SIMComponent sim = (SIMComponent)item;
        if ( simList == null || !simList.contains(sim) ) {
          listModel.removeElement(sim);
        }
      }
    } // for modellist item
    
    // The selection is taken after stale entries are removed but before additions, so
    // reselectItems can restore it after sorting.
    List<Object> items = getListSelection();
    boolean sort = false;
    // add sip devices
    if ( bettyList != null ) {
      for ( BettyDeviceDescriptor bc : bettyList ) {
        if ( !listModel.contains(bc) ) {
          listModel.addElement(bc);
          sort = true;
        }
        else {
          // The flag is cleared once the browser has been told, so each change is handled only
          // once.
          if ( bc.getBettyExtrasHaveChanged() ) {
            bettyBrowser.setBettyExtraHasChanged(bc);
            bc.setBettyExtrasHaveChanged(false);
            sort = true;
          }
          // setElementAt with an equal element stores the new descriptor instance and fires a
          // contents-changed event, so the row repaints with current values.
          int idx = listModel.indexOf(bc);
          listModel.setElementAt(bc,idx);
        }
      }
    }
    if ( daisyList != null ) {
      for ( ComparableDaisyDeviceDescriptor cddd : daisyList ) {
        if ( !listModel.contains(cddd) ) {
          listModel.addElement(cddd);
          sort = true;
        }
        else {
          cddd.updateValues();
        }
      }
    }
    // add xport devices
    if ( xportList != null ) {
      for ( XPortComponent xport : xportList ) {
        if ( !listModel.contains(xport) ) {
          listModel.addElement(xport);
          sort = true;
        }
        else {
          // The existing list instance is kept, and only its buffer is refreshed from the new one.
          XPortComponent item = (XPortComponent)listModel.get(listModel.indexOf(xport));
          item.buffer = xport.buffer;
        }
      }
    }
    // add sim devices
    if ( simList != null ) {
      for ( SIMComponent sim : simList ) {
        if ( !listModel.contains(sim) ) {
          listModel.addElement(sim);
          sort = true;
        }
      } //for simList
    }
    
    // The list is re-sorted only if something was added or a device's extras changed.
    if ( sort ) {
      sortList();
      if ( !getShowAsTree() ) { reselectItems(items); }
    }
    DeviceList.setValueIsAdjusting(false);
  }
  
  
  private void updateTree(List<BettyDeviceDescriptor> bettyList, List<SIMComponent> simList, List<XPortComponent> xportList) {
    addOrUpdateBettyNodes(bettyList);
    addOrUpdateSIMNodes(simList);
    addOrUpdateXPortNodes(xportList);
    // Sorting happens only when the tree is out of order. Selection is restored only while the
    // tree view is shown.
    if ( !isTreeSorted() ) {
      List<Object> items = getTreeSelection(true);
      sortTree();
      if ( getShowAsTree() ) {
        reselectItems(items);
      }
    }
    // Runs after the updates, so type nodes whose last device was removed or moved are dropped.
    removeEmptyTypes();
    ((MySipRenderer)DeviceTree.getCellRenderer()).checkToResetWidhts();
  }
  
  private void addOrUpdateXPortNodes(List<XPortComponent> xportList) {
    removeNodesFromTree(xportList, XPortComponent.class);
    addNodesToTree(xportList);
  }
  
  private void addNewXPort(XPortComponent xport) {
    // Order is: NetNode -> Device Type -> XPortComponent
    DefaultMutableTreeNode netnode = getNetNode(xport.getInterfaceAdr());
    // The network node must already exist under the root. Otherwise the device is skipped, with
    // only a stderr message.
    if ( netnode == null ) {
      System.err.println("Net Node not found: " + xport.getInterfaceAdr());
      return;
    }

    DefaultMutableTreeNode typenode = getTypeNode(netnode, xport);
    // A new type node is appended at the end, and ordering is left to sortTree.
    if ( typenode == null ) { // did not find type node, insert new type node
      typenode = new DefaultMutableTreeNode(createDeviceType(xport));
      treeModel.insertNodeInto(typenode, netnode, netnode.getChildCount());
      DeviceTree.expandPath(new TreePath(netnode.getPath()));
    }

    // create new node for xport object
    DefaultMutableTreeNode xNode = new DefaultMutableTreeNode(xport);
    treeModel.insertNodeInto(xNode, typenode, typenode.getChildCount());
    DeviceTree.expandPath(new TreePath(typenode.getPath()));
    
    initiateXPortHandler();
  }
  
  private void addOrUpdateSIMNodes(List<SIMComponent> simList) {
    removeNodesFromTree(simList, SIMComponent.class);
    addNodesToTree(simList);
  }
  
  private void addNewSIM(SIMComponent sim) {
    DefaultMutableTreeNode usbNode = getUsbNode();
    // SIMs need a UsbNode child of the root. Without one they are not shown.
    if ( usbNode == null ) {
      System.err.println("Usb Node not found!");
      return;
    }
    
    DefaultMutableTreeNode typenode = getTypeNode(usbNode, sim);
    if ( typenode == null ) {
      typenode = new DefaultMutableTreeNode(createDeviceType(sim));
      treeModel.insertNodeInto(typenode, usbNode, usbNode.getChildCount());
      DeviceTree.expandPath(new TreePath(usbNode.getPath()));
    }
    
    DefaultMutableTreeNode simnode = new DefaultMutableTreeNode(sim);
    treeModel.insertNodeInto(simnode, typenode, typenode.getChildCount());
    DeviceTree.expandPath(new TreePath(typenode.getPath()));
  }
  
  private void addOrUpdateBettyNodes(List<BettyDeviceDescriptor> bettyList) {
    removeNodesFromTree(bettyList, BettyDeviceDescriptor.class);
    addNodesToTree(bettyList);
  }

  private void addNewSIP(BettyDeviceDescriptor bc) {
    // Order is: NetNode -> Device Type -> BettyDeviceDescriptor
    DefaultMutableTreeNode netnode = getNetNode(bc.getInterfaceAdr());
    if ( netnode == null ) {
      System.err.println("Net Node not found: " + bc.getInterfaceAdr());
      return;
    }

    DefaultMutableTreeNode typenode = getTypeNode(netnode, bc);
    if ( typenode == null ) { // did not find type node, insert new type node
      typenode = new DefaultMutableTreeNode(createDeviceType(bc));
      treeModel.insertNodeInto(typenode, netnode, netnode.getChildCount());
      DeviceTree.expandPath(new TreePath(netnode.getPath()));
    }

    // create new node for sip object
    DefaultMutableTreeNode sipnode = new DefaultMutableTreeNode(bc);
    // Called before the SIP node is inserted into the model, so its chain and daisy nodes go in
    // together with it.
    createOrUpdateDaisyDeviceChainForSIP(sipnode);
    treeModel.insertNodeInto(sipnode, typenode, typenode.getChildCount());
    DeviceTree.expandPath(new TreePath(typenode.getPath()));
  }
  
  
  private void createOrUpdateDaisyDeviceChainForSIP(DefaultMutableTreeNode sipnode) {
    if ( !(sipnode.getUserObject() instanceof BettyDeviceDescriptor) ) {
      return;
    }
    BettyDeviceDescriptor betty = (BettyDeviceDescriptor)sipnode.getUserObject();
    betty.identifyDaisyDevices();
    LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<>();
    betty.getDaisyDevices(daisyDevices);
    // With exactly one chain, daisy devices hang directly under the SIP node. With several chains,
    // each gets its own ChainDeviceType node.
    if ( daisyDevices.size() == 1 ) {
      updateDaisyDeviceChain(sipnode, daisyDevices.get(0));
    }
    else {
      int chainNum = 1;
      for ( DaisyDeviceChain chain : daisyDevices ) {
        DefaultMutableTreeNode chainNode = findChain(sipnode, chainNum);
        if ( chain != null && !chain.containsOnlyGhosts() && deviceFilter.isShown("DAISY") ) {
          if ( chainNode == null ) {
            ChainDeviceType dt = new ChainDeviceType(chainNum, betty);
            chainNode = new DefaultMutableTreeNode(dt);
            // Uses sipnode.add rather than the model, so no insert event is fired here.
            sipnode.add(chainNode);
          }
          updateDaisyDeviceChain(chainNode, chain);
        } // valid chain and visible
        else {
          if ( chainNode != null ) {
            // remove chain as it does not exist anymore or is hidden
            treeModel.removeNodeFromParent(chainNode);
          }
        }
        // Incremented for null and hidden chains too, so chain numbers always match list
        // positions, 1-based.
        chainNum++;
      } // for all chains
    }
  }
  
  private DefaultMutableTreeNode findChain(DefaultMutableTreeNode sipnode, int chainNum)
  {
    Enumeration children = sipnode.children();
    while ( children.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)children.nextElement();
      Object obj = node.getUserObject();
      if ( obj instanceof ChainDeviceType ) {
        ChainDeviceType chain = (ChainDeviceType)obj;
        if ( chain.chainNum == chainNum ) {
          return node;
        }
      }
    } // forall children
    return null;
  } //DefaultMutableTreeNode findChain
  
  
  
  private void updateDaisyDeviceChain(DefaultMutableTreeNode sipnode, DaisyDeviceChain ddc) {
    if ( ddc != null && !ddc.containsOnlyGhosts() && deviceFilter.isShown("DAISY") ) {
      LinkedList<ComparableDaisyDeviceDescriptor> cddd = new LinkedList<>();
      for ( DaisyDeviceDescriptor data : ddc ) {
        if ( !data.isGhost() ) {
          cddd.add(new ComparableDaisyDeviceDescriptor(null, data));
        }
      }
      // Counts only newly inserted nodes. New devices therefore go in at the front, in chain
      // order, ahead of existing ones.
      int newNodeIndex = 0;
      for ( ComparableDaisyDeviceDescriptor cData : cddd ) {
        boolean found = false;
        Enumeration daisyDevs = sipnode.children();
        while ( daisyDevs.hasMoreElements() ) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)daisyDevs.nextElement();
          if ( node.getUserObject() instanceof ComparableDaisyDeviceDescriptor ) {
            // The scan does not stop at a match, so every equal node gets the updated descriptor.
            if ( cData.equals((ComparableDaisyDeviceDescriptor)node.getUserObject()) ) {
              cData.updateValues();
              node.setUserObject(cData);
              found = true;
            }
          }
        } // while nodes hasMoreElements
        if ( !found ) {
          DefaultMutableTreeNode tmp = new DefaultMutableTreeNode(cData);
          tmp.setAllowsChildren(false);
          treeModel.insertNodeInto(tmp, sipnode, newNodeIndex);
          newNodeIndex++;
        }
      } //for all daisy devices
      // Drops daisy nodes under this node whose devices are gone or have become ghosts.
      removeNodesFromSubTree(sipnode, cddd, ComparableDaisyDeviceDescriptor.class);
    } // daisy devices
    else if ( !sipnode.isLeaf() ) {
      Enumeration tmpenum = sipnode.children();
      // Children are copied to an array first, because removing them while enumerating would skip
      // nodes.
      DefaultMutableTreeNode[] children = new DefaultMutableTreeNode[sipnode.getChildCount()];
      for ( int i = 0; tmpenum.hasMoreElements(); i++ ) {
        children[i] = (DefaultMutableTreeNode)tmpenum.nextElement();
      }
      for ( DefaultMutableTreeNode node : children ) {
        treeModel.removeNodeFromParent(node);
      }
    }
  }
  
 
  /**
   * Because && binds tighter than ||, a null exclusion removes every node of class c, while a
   * non-null one removes only leaf nodes missing from it. The preorder walk includes rootNode
   * itself. Nodes are collected first and removed afterwards, since removing them during the
   * enumeration would disturb it.
   */
  private void removeNodesFromSubTree(DefaultMutableTreeNode rootNode, List exclusion, Class<?> c) {
    Enumeration rootEnum = rootNode.preorderEnumeration();
    List<DefaultMutableTreeNode> removes = new ArrayList<>();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( c.isInstance(node.getUserObject()) ) {
        if ( exclusion == null || 
             !exclusion.contains(node.getUserObject()) && node.isLeaf() 
        ) {
          removes.add(node);
        }
      }
    } // while hasMoreElements
    removeNodesFromTreeModel(removes);
  }
  
  
  /**
   * A null exclusion removes every node of class c, so a null device list empties that category
   * from the tree. A removed node takes its subtree with it.
   */
  private void removeNodesFromTree(List exclusion, Class<?> c) {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.preorderEnumeration();
    List<DefaultMutableTreeNode> removes = new ArrayList<>();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( c.isInstance(node.getUserObject()) ) {
        if ( exclusion == null || 
             !exclusion.contains(node.getUserObject()) ) 
        {
          removes.add(node);
        }
      }
    } // while hasMoreElements
    removeNodesFromTreeModel(removes);
  }
  
  private void removeEmptyTypes() {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.preorderEnumeration();
    List<DefaultMutableTreeNode> removes = new ArrayList<>();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      // This also matches ChainDeviceType, so chain nodes without devices are removed too.
      if ( node.getUserObject() instanceof DeviceType ) {
        if ( node.isLeaf() ) {
          removes.add(node);
        }
      }
    } // while hasMoreElements
    removeNodesFromTreeModel(removes);
  }
  
  private void removeNodesFromTreeModel(List<DefaultMutableTreeNode> removes) {
    if ( removes.size() > 0 ) {
      for ( DefaultMutableTreeNode node : removes ) {
        treeModel.removeNodeFromParent(node);
      }
    }
  }
  
  private void addNodesToTree(List objectList) {
    if ( objectList == null ) { return; }
    for ( Object data : objectList ) {
      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
      Enumeration rootEnum = rootNode.preorderEnumeration();
      boolean contains = false;
      while ( rootEnum.hasMoreElements() ) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
        // Matching uses equals, and the node then takes the new instance as its user object. Every
        // item costs a full preorder scan of the tree.
        if ( data.equals(node.getUserObject()) ) {
          contains = true;
          node.setUserObject(data);
          createOrUpdateDaisyDeviceChainForSIP(node);
          // check if type is correct
          if ( !(data instanceof BettyDeviceDescriptor) 
            && !(data instanceof XPortComponent) ) { 
            continue; 
          }
          // This assumes a device node sits at root -> net/usb -> type -> device, so it has both a
          // parent and a grandparent.
          DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
          DefaultMutableTreeNode grandparent = (DefaultMutableTreeNode)parent.getParent();

          // A type name can change after creation, for example when a deviceinfo extra arrives.
          // The node then moves to the matching type node under the same network node, which is
          // created if absent. A type node left empty is dropped later by removeEmptyTypes.
          DefaultMutableTreeNode typenode = getTypeNode(grandparent, data);
          if ( typenode != parent ) {
            // type is different, so remove node and insert it to correct type node
            // type node not in tree so insert it
            boolean expand = false;
            if  ( typenode == null ) {
              typenode = new DefaultMutableTreeNode(createDeviceType(data));
              treeModel.insertNodeInto(typenode, grandparent, grandparent.getChildCount());
              expand = true;
            }
            treeModel.insertNodeInto(node, typenode, typenode.getChildCount());
            if ( expand ) {
              DeviceTree.expandPath(new TreePath(typenode.getPath()));
            }
          }
        } // correct position
      } // while hasMoreElements
      if ( !contains ) {
        if ( data instanceof BettyDeviceDescriptor ) {
          addNewSIP((BettyDeviceDescriptor)data);
        } else if ( data instanceof SIMComponent ) {
          addNewSIM((SIMComponent)data);
        } else if ( data instanceof XPortComponent ) {
          addNewXPort((XPortComponent)data);
        } else {
          System.err.println("Unsupported Node class: " + data.getClass().getName() );
        }
      }
    } // for all
  }
  
  
  private DefaultMutableTreeNode getNetNode(String address) {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.children();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( node.getUserObject() instanceof NetNode ) {
        NetNode net = (NetNode)node.getUserObject();
        // Only direct children of the root are searched. Matching is by exact address string, so
        // getInterfaceAdr must use the same text form as createNetNode.
        if ( net.address.equals(address) ) {
          return node;
        }
      }
    }
    return null;
  }


  private DefaultMutableTreeNode getUsbNode() {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.children();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( node.getUserObject() instanceof UsbNode ) {
        return node;
      }
    }
    return null;
  }
  
  private DefaultMutableTreeNode getTypeNode(DefaultMutableTreeNode root, Object bc) {
    DeviceType dtype = createDeviceType(bc);
    if ( dtype == null ) { return null; }
    Enumeration rootEnum = root.children();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( node.getUserObject() instanceof DeviceType ) {
        DeviceType type = (DeviceType)node.getUserObject(); 
        // Type nodes are matched by their info text, not by class. The result is null for objects
        // createDeviceType does not support.
        if ( type.info.equals(dtype.info) ) {
          return node;
        }
      }
    }
    return null;
  }
  

  public void refresh() {
    updateModel();
  }
  
  
  private DefaultMutableTreeNode createNetNode(NetInfo net) {
    NetNode node = new NetNode();
    // The node is keyed by the interface's first IPv4 address.
    node.address = BettyBrowser.getFirstAddressV4(net.netInterface).getHostAddress();
    node.name = net.netInterface.getDisplayName();
    return new DefaultMutableTreeNode(node);
  }
  
  private DefaultMutableTreeNode createUSBNode() {
    String dll = String.valueOf(simBrowser.getDLLVersion());
    UsbNode node = new UsbNode();
    // The decimal version number is split after its first digit, so 123 becomes "1.23" and 5
    // becomes "5.".
    node.version = String.valueOf(dll.substring(0, 1)+"."+dll.substring(1));
    return new DefaultMutableTreeNode(node);
  }
  
  
  
  private static DeviceType createDeviceType(Object o) {
    if ( o instanceof BettyDeviceDescriptor ) {
      return createBettyDeviceType((BettyDeviceDescriptor)o);
    } else if ( o instanceof XPortComponent ) {
      return createXportDeviceType((XPortComponent)o);
    } else if ( o instanceof SIMComponent ) {
      return createSIMDeviceType((SIMComponent)o);
    }
    return null;
  }
  
  private static DeviceType createBettyDeviceType(BettyDeviceDescriptor bc) {
    // Stays "unknown" for descriptor classes not listed below when there is no deviceinfo extra.
    DeviceType type = new DeviceType();
    if ( bc instanceof TeeBeeTwoDeviceDescriptor ) {
      type.info = "3FLEX SIP";
    } 
    else if ( (Object)bc instanceof SnuDeviceDescriptor ) {
      type.info = "3FLEX SNU7800";
    } 
    else if ( (Object)bc instanceof TwmDeviceDescriptor ) {
      type.info = "3FLEX 3WM7000";
    } 
    else if ( (Object)bc instanceof SpgDeviceDescriptor ) {
      type.info = "3FLEX SPG7000";
    }
    // A deviceinfo extra overrides the class-based name with its text before the first "_". For
    // example, "AB_CD" with chassis "2" gives "AB Chassis #2". The chassis is appended only when
    // deviceinfo is present, and devices with different names fall under separate type nodes.
    String info = bc.getBettyExtra("deviceinfo");
    String chassisID = bc.getChassisID();
    if ( info != null ) {
      String[] split = info.split("_");
      if ( split != null && split.length > 0 ) {
        type.info = String.valueOf(split[0]);
        if ( chassisID != null ) {
          type.info += " Chassis #"+chassisID;
        }
      }
    }
    return type;
  }
  
  
  private static DeviceType createXportDeviceType(XPortComponent xport) {
    DeviceType type = new DeviceType();
    // Constant, so all XPorts on one interface share a single type node.
    type.info = "3FLEX SIP2900 Reset";
    return type;
  }
  
  private static DeviceType createSIMDeviceType(SIMComponent sim) {
    DeviceType type = new DeviceType();
    // A null device type leaves the name "unknown".
    if ( sim.getDeviceType() != null ) {
      type.info = String.valueOf(sim.getDeviceType());
    }
    sim.getDeviceType();
    return type;
  }

}
