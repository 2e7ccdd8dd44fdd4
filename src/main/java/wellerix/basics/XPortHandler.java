package wellerix.basics;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cola.CoLaConnection;

import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import wellerix.panels.XPortControlDialog;

import zennotra.tb2basics.GlobalSettings;

/**
 * handles reset requests for SIP2900 devices over their XPorts, holds the assignment of XPorts to chassis
 * and the known SIP names
 */
public class XPortHandler implements Observer, XPortUtilities{
  private static final boolean DEVELOPER = GlobalSettings.isDeveloperMode();
  
  //---------------------------------SortType Enum-------------------------------------------------------

  /**
   * sort xport devices after an IP address
   */
  public final static int SORTAFTER_IP = 0;
  /**
   * sort xport devices after an MAC address
   */
  public final static int SORTAFTER_NAME = 1;
  /**
   * sort xport devices after an assigned SIP number
   */
  public final static int SORTAFTER_NUMBER = 2;

  /**
   * 0 = sort devices after an IP address / 1 = sort devices after an MAC address / 2 = sort devices after an assigned SIP name
   */
  private static int sortAfter = SORTAFTER_IP;

  //---------------------------------CONSTANTS---------------------------------------------------------------
  
  /**
   * number of checks (each {@link #SLEEP_TO_DISCONNECT} ms apart) before disconnecting from the SIP2900 XPort server
   * after the reset requests were handled
   */
  private static final int WAIT_FOR_DISCONNECT_TIME = 5;

  /**
   * sleep time in ms to let the XPort clean up after opening a connection to it
   */
  private static final long SLEEP_TO_CLEAN_XPORT = 1500;
  private static final long SLEEP_TO_DISCONNECT  = 2000;

  /**
   * Quit modes for quitResetCommunication. SINGLE quits the connection for the IP only when no
   * request is pending for the MAC. SINGLE_FORCE quits it in any case and drops the pending
   * requests of that MAC. ALL quits every connection and stops the answer consumer.
   */
  private static final int QUITTYPE_SINGLE = 0; 
  private static final int QUITTYPE_SINGLE_FORCE = 1;
  private static final int QUITTYPE_ALL = 2;

  // --------------------------------- DATA -------------------------------------------------------------------
  
  private BettyBrowser bb;
  private XPortBrowser xp;
  
  /**
   * map for saving assignment of chassis ID's (names) to MAC addresses
   */
  private BiMap<String, String> macToChassisMap = new BiMap<>();
  
  /**
   * map of XPort MAC addresses to the device IDs waiting to be reset over that XPort
   */
  private Map<String, Vector<Integer>> resetMap = Collections.synchronizedMap(new HashMap<String, Vector<Integer>>());
  
  /**
   * Fair lock for check-then-act sequences on resetMap; the synchronized map alone covers only
   * single calls. It is reentrant, so quitResetCommunication may run while it is held.
   */
  private ReentrantLock resetMapLock = new ReentrantLock(true);
  
  /**
   * List of the open connections to the SIP2900 XPort servers
   */
  private List<SIPResetConnection> resetCommList = Collections.synchronizedList(new LinkedList<SIPResetConnection>());
  
  /**
   * <code>Map</code> of the open <code>XPortControlDialog</code>s by chassis ID;
   * serves to decide whether or not to open another dialog for the same chassis
   */
  private Map<String, XPortControlDialog> openResetControlsMap = Collections.synchronizedMap(new HashMap<String, XPortControlDialog>());
  
  private ReentrantLock openResetControlsLock = new ReentrantLock(true);
  
  /**
   * {@link List} to save the currently known XPort MAC addresses
   */
  private List<String> knownXPortsList = new Vector<>();
  
  /**
   * {@link Map} to save the current associated SIP names
   */
  private Map<String, LinkedList<String>> knownSIPNamesMap = new HashMap<>();
  private ReentrantLock knownSIPNamesLock = new ReentrantLock(true);
  
  /**
   * Volatile because it is created by the ConsumeAnswersQueue constructor and set to null by
   * killAnswerQueue, on different threads.
   */
  private volatile BlockingQueue<XPortAnswer> answerQueue;
  
  private ConsumeAnswersQueue consAnswers;
  
  /**
   * A null value means no consumer thread is running. One is started with the first new
   * connection, and the consumer loop ends once this is cleared.
   */
  private Thread consumeAnswers;
  
  
  // ---------------------------------CONSTRUCTOR-------------------------------------------------------------
  
  /**
   * loads the saved assignments of chassis to XPorts
   */
  public XPortHandler() {
    
    loadSavedAssignments();
  }
  
  /**
   * get the saved SIP2900 XPort chassis assignments from the settings and assign them
   */
  public final void loadSavedAssignments() {
    // Each value has the form "chassisID;MAC" written by getAssignmentList; values that do not
    // split into exactly two parts are skipped. Passing false means nothing is written to the
    // backplane on load.
    Map<String, String> loadMap = GlobalSettings.getSection("[chassisresets]");
    if (loadMap != null && !loadMap.isEmpty()) {
      for (String s : loadMap.values()) {
        String[] data = s.split(";");
        if (data.length == 2) {
          assignChassisToXPort(data[0], data[1], false);
        }
      }
    }
  }
  
  // ---------------------------------RESETCONTROL-------------------------------------------------------------
  
  /**
   * removes the chassis of the given device from its assigned XPort
   * @param bc
   */
  public void removeBladeFromXPort(BettyDeviceDescriptor bc) {
    removeChassisFromXPort(bc.getChassisID());
  }
  
  /**
   * removes a SIP2900 from assigned XPort and clears resetMap
   * @param chassisID
   */
  public void removeChassisFromXPort(String chassisID) {
    macToChassisMap.removeVal(chassisID);
    // Clears pending requests of every XPort, not only this chassis's.
    clearResetMap();
  }
  
  public void removeXPortFromChassis(String macAddr) {
    macToChassisMap.removeKey(macAddr);
    clearResetMap();
  }
  
  private void removeBladeFromResetList(XPortAnswer xpA) {
    final String macAddr = xpA.xportMAC;
    int bladeID = xpA.deviceID;
    
    if (xpA.resetFailedMessage != null) {
      // if not successful display a message to the user
      openResetControlsLock.lock();
      try {
        // String.valueOf turns the null chassis ID of an unassigned MAC into the string "null".
        if (openResetControlsMap.containsKey(String.valueOf(getChassisIDForXPort(macAddr)))) {
          openResetControlsMap.get(String.valueOf(getChassisIDForXPort(macAddr))).
          setStatusMessage(xpA.resetFailedMessage);
        }
      }
      finally {
        openResetControlsLock.unlock();
      }
    }
    
    resetMapLock.lock();
    try {
    
      if (resetMap.containsKey(macAddr)) {
        // A device ID of -1 marks a lost connection: the XPort is force-quit and all its pending
        // requests are dropped.
        if (bladeID == -1) {
          resetMapLock.unlock();
          
          quitResetCommunication(xpA.xportIP, macAddr, QUITTYPE_SINGLE_FORCE);
          
          return;
        }
        resetMap.get(macAddr).removeElement(bladeID);
      }
      if (DEVELOPER) System.err.println("\r removing blade " + bladeID + " from reset map");
      
      // The last pending blade of this XPort was answered, so its entry is dropped and the delayed
      // disconnect check starts.
      if (resetMap.containsKey(macAddr) && resetMap.get(macAddr).isEmpty()) {
        
        if (DEVELOPER) System.err.println("\r removing mac " + macAddr + " from reset map");
        removeMacFromResetMap(macAddr);
        
        if (resetMapLock.isHeldByCurrentThread()) resetMapLock.unlock();
        
        checkForDisconnect(xpA.xportIP, macAddr);
      }
    }
    finally {
      if (resetMapLock.isHeldByCurrentThread()) {
        resetMapLock.unlock();
      }
    }
  }
  
  private void clearResetMap() {
    resetMapLock.lock();
    try {
      resetMap.clear();
    }
    finally {
      resetMapLock.unlock();
    }
  }
  
  private void killAnswerQueue() {
    if (answerQueue != null) {
      answerQueue.clear();
      answerQueue = null;
    }
  }
  
  private void removeMacFromResetMap(final String macAddr) {
    resetMapLock.lock();
    try {
      resetMap.remove(macAddr);
    }
    finally {
      resetMapLock.unlock();
    }
  }
  
  
  // ---------------------------------ASSIGNMENT-------------------------------------------------------------

  /**
   * make an XPort connection to a certain SIP2900 by linking the MAC address of the XPort to the chassis ID of the SIP2900
   * @param bc
   * @param macAddr
   * @param userAssigned whether the assignment was made by the user; if so, the XPort MAC is written to the backplane
   */
  public void assignBladeToXPort(BettyDeviceDescriptor bc, String macAddr, boolean userAssigned) {
    assignChassisToXPort(bc.getChassisID(), macAddr, userAssigned);
  }
  
  /**
   * Creates an assignment of a chassis to an XPort and initializes the XPort if it is present.
   * If the assignment was made by the user, the XPort MAC is written to the backplane of the chassis.
   * @param chassisID
   * @param macAddr
   * @param userAssigned whether the assignment was made by the user; if so, the XPort MAC is written to the backplane
   */
  public void assignChassisToXPort(String chassisID, final String macAddr, boolean userAssigned) {
    macToChassisMap.put(macAddr, chassisID);
    
    if (xp != null) {
      XPortComponent xport = xp.getXPortForMac(macAddr);
      if (xport != null) {
        
        // An XPort already present is initialized at once; otherwise initializeNewXPorts does it
        // when the XPort appears.
        initAssignedXPort(xport.getIPString(), macAddr);
        if (userAssigned) {

          // The backplane write opens a network connection, so it runs on its own thread.
          Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
              writeXportMacToBackplane(chassisID, macAddr);
            }}, "XPort-MAC write");
          runner.start();
        }
      }
    }
  }
  
  /** checks whether a 3flex chassis is assigned to an XPort
   * 
   * @param chassisNum the chassisId to scan for the assignment
   * @return <code>true</code> if the chassis is assigned to an XPort MAC address
   */
  public boolean isChassisAssigned(String chassisNum) {
    return macToChassisMap.containsVal(chassisNum);
  }
  
  public boolean isXPortAssigned(String macAddr) {
    return macToChassisMap.containsKey(macAddr);
  }
  
  public boolean isXPortActive(String macAddr) {
    return xp.getXPortForMac(macAddr) != null;
  }
  
  // ---------------------------------RESET CONTROL----------------------------------------------------------
  
  public void resetAllBladesOfXPort(final String macAddr) {
    int resetAll = JOptionPane.showConfirmDialog(null,
        "If you really want to reset all devices of this SIP2900(#"
            + getChassisIDForXPort(macAddr)+") \n"
            + "press 'Yes' to confirm.\n"
            + "Otherwise press 'No'."
            , "Reset All Devices", JOptionPane.YES_NO_OPTION);
    if (resetAll == JOptionPane.YES_OPTION) {
      // Blades are numbered 1 to 8, so res is {1,2,...,8}.
      final int[] res = new int[8];
      for (int i=0; i<8; i++) {
        Array.set(res, i, i+1);
      }
      
      resetBlades(res, macAddr);
    }
  }
  
  public void resetBlade(final int bladeID, final String macAddr) {
    resetBlades(new int[] {bladeID}, macAddr);
  }
  
  /**
   * Only IDs not already pending are added, and reset is triggered only if at least one was new. A
   * null or empty MAC is ignored.
   */
  public void resetBlades(int[] bladeIDs, final String macAddr) {
    
    // nothing to reset without a mac address
    if (macAddr == null || macAddr.isEmpty()) return;
    
    boolean reset = false;
    
    resetMapLock.lock();
    try {
      if (!resetMap.containsKey(macAddr)) {
        resetMap.put(macAddr, new Vector<Integer>());
      }
      
      List<Integer> vals = resetMap.get(macAddr);
      for (int i : bladeIDs) {
        if (!vals.contains(i)) {
          vals.add(i);
          reset = true;
        }
      }
    }
    finally {
      resetMapLock.unlock();
    }
    
    if (reset) reset(macAddr);
  }
  
  public void resetBlades(String bladeIDs, final String macAddr) throws NumberFormatException {
    // For example "1;3;8" gives {1,3,8}. At most 8 IDs are kept and IDs of 9 or more are skipped.
    // Non-numeric parts, including an empty string, throw NumberFormatException.
    final String[] devs = bladeIDs.split(";");
    if (devs != null && devs.length != 0) {
      int[] devIDs = new int[devs.length];
      int i = 0;
      for (String devID : devs) {
        if (i < 8 && (Integer.valueOf(devID) < 9)) {
          Array.setInt(devIDs, i++, Integer.valueOf(devID));
        }
      }
      
      resetBlades(java.util.Arrays.copyOf(devIDs, i), macAddr);
    }
  }
  
  /**
   * Generates the connection to the resetCommunication server if necessary and puts the pending
   * reset requests of the XPort into its order queue
   * 
   * @param macAddr
   */
  private void reset(final String macAddr) {
    if (DEVELOPER) System.err.println("Reset request for " + macAddr);
    
    // Only XPorts assigned to a chassis are reset; the requests otherwise stay in resetMap.
    if (!macToChassisMap.containsKey(macAddr)) return;
    
    try {
      // initiate a new connection or take the existing one from the list
      final SIPResetConnection comm = initiateResetCommunication(macAddr);
      
      if (comm == null) return;
      
      // put blades into orderquue of resetcommunication
      resetMapLock.lock();
      try {
        if (resetMap.containsKey(macAddr)) {
          // All IDs still pending for this MAC are put into the order queue, not only the ones
          // just added.
          for (Integer i : resetMap.get(macAddr).toArray(new Integer[resetMap.get(macAddr).size()])) {
            if (DEVELOPER) System.err.println("\n putting order for blade " + i + " of " + macAddr + " into orderQueue");
            comm.putOrder(i);
          }
          
        }
      } finally {
        resetMapLock.unlock();
      }
    } catch (InterruptedException ex) {
      System.err.println("\nInterruptedException in reset for MAC-Address: " + macAddr + "\nCause: " + ex.getCause()
          + "\nMessage: " + ex.getMessage());
    }
  }
  
  /** 
   * {@link Thread} to check for a disconnect 
   * 
   * @param xportIP
   */
  private void checkForDisconnect(final String xportIP, final String xportMAC) {
    Thread check = new Thread(new Runnable() {
       @Override
      public void run() {
        // TODO: Check when the quit has to take place exactly
        try {
          int i = 0;
          // Up to WAIT_FOR_DISCONNECT_TIME checks with SLEEP_TO_DISCONNECT ms between them, about
          // 5 × 2000 ms = 10 s in all. Any entry for this MAC in resetMap at a check cancels the
          // disconnect, so a request that arrives shortly after the last one was answered keeps
          // the connection open.
          while (i < WAIT_FOR_DISCONNECT_TIME) { // if the resetMap will be reentered (maybe even during going over this while) force a skip of the further disconnecting process
            if (DEVELOPER) System.err.println("\r checking to disconnect " + xportMAC);
            if (resetMap.get(xportMAC) == null) {
              Thread.sleep(SLEEP_TO_DISCONNECT);
              if (DEVELOPER) System.err.println("\r sleeping for disconnection of " + xportMAC);
            }
            else {  // if resetList entry was detected skip disconnection
              if (DEVELOPER) System.err.println("\r aborting disconnect due to new reset request on same xport");
              return;
            }
            i++;
          }
          // QUITTYPE_SINGLE looks at resetMap again under resetMapLock, so a request that arrived
          // after the last check still keeps the connection.
          quitResetCommunication(xportIP, xportMAC, QUITTYPE_SINGLE);
        }
        catch (InterruptedException ex) {
          System.err.println("\nInterruptedException in checkForDisconnect\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
        }
      }}, "Check for disconnect");
    
    check.start();
  }
  
  private boolean isInResetList(int devNum, final String macAddr) {
    boolean contains = false;
    resetMapLock.lock();
    try {
      if (resetMap.containsKey(macAddr) && resetMap.get(macAddr).contains(devNum)) contains = true;
    }
    finally {
      resetMapLock.unlock();
    }
    
    return contains;
  }
  
  /**
   * Generates a connection to a given XPort. If a open connection to the given XPort exists no new connection will be generated
   * but the old one will be used
   * 
   * @param macAddr
   * @return The generated connection or <code>null</code> if there is no IP for the XPort
   */
  private SIPResetConnection initiateResetCommunication(final String macAddr) {
    // get the ip of the xport
    String ip = getXPortIPForMac(macAddr);
    // No IP means the XPort is not currently listed by the XPortBrowser.
    if (ip == null) return null;
    
    // check if connection exists
    for (SIPResetConnection com : resetCommList.toArray(new SIPResetConnection[0])) {
      // A connection is reused only when both IP and MAC match, ignoring case.
      if (((String)com.getConnParam()).equalsIgnoreCase(ip) && com.getAdditionalParameter().equalsIgnoreCase(macAddr)) {
        if (DEVELOPER) System.err.println("\r taking EXISTING telnet communication with: " + macAddr);
        return com;
      }
    }
    
    // no conx exists
    if (DEVELOPER) System.err.println("\r Initializing NEW telnet communication with: " + macAddr);
    SIPResetConnectionSocket comm = new SIPResetConnectionSocket(ip, macAddr);
    resetCommList.add(comm);
    if (consumeAnswers == null) {
      // The consumer's constructor creates answerQueue, so the queue exists before it is handed to
      // the new connection below.
      consAnswers = new ConsumeAnswersQueue();
      consumeAnswers = new Thread(consAnswers);
      consumeAnswers.setName("XPort Answers");
      consumeAnswers.start();
    }
    comm.setAnswerQueue(answerQueue);
    return comm;
  }
  
  /**
   * Disconnect an old communication
   * @param xportIP IP of the XPort whose communication is to be quit
   * @param xportMAC MAC of the XPort whose communication is to be quit
   * @param quitType one of QUITTYPE_SINGLE, QUITTYPE_SINGLE_FORCE, QUITTYPE_ALL
   */
  private void quitResetCommunication(String xportIP, String xportMAC, int quitType) {
    resetMapLock.lock();
    try {
      if (!resetCommList.isEmpty()) {

        // Iterates over a copy because quitComm removes connections from resetCommList and may add
        // them back.
        List<SIPResetConnection> copy = new LinkedList<SIPResetConnection>();
        
        copy.addAll(resetCommList);
        
        for (SIPResetConnection comm : copy) {
          
          if (quitType == QUITTYPE_ALL) {
            quitComm(comm, true);
            continue;
          }
          
          // With SINGLE_FORCE the first connection with a matching IP is force-quit and the loop
          // ends. With SINGLE it is quit unforced only while no request is pending for the MAC;
          // force is always false in that branch.
          if (((String)comm.getConnParam()).equalsIgnoreCase(xportIP)) {
            
            if (quitType != QUITTYPE_SINGLE) {
              quitComm(comm, true);
              break;
            }
            else {
              if (resetMap.get(xportMAC) == null) quitComm(comm, (quitType != QUITTYPE_SINGLE));
              else { 
                if (DEVELOPER) System.err.println("\r NOT disconnecting from IP " + xportIP
                  + " for a new item has been detected in reset list \n"
                  + "-> connection remains valid");
                
              }
              continue;
            }
          }
        }
        
        // A forced quit drops the pending requests of the MAC and tells an open control dialog of
        // that chassis.
        if (quitType == QUITTYPE_SINGLE_FORCE && resetMap.get(xportMAC) != null) {
          resetMap.remove(xportMAC);
          
          XPortControlDialog openControl = openResetControlsMap.get(String.valueOf(getChassisIDForXPort(xportMAC)));
          if (openControl != null) {
            openControl.setStatusMessage(
                  "Detected disconnetcion from SIP2900 ResetDevice.\nIt is possible that a pending reset request was not handled proper.");
          }

        }
        
      }
      
      // Once no connection is left, everything is torn down as for QUITTYPE_ALL.
      if (resetCommList.isEmpty()) quitType = QUITTYPE_ALL;
      
      if (quitType == QUITTYPE_ALL) {
        resetCommList.clear();
        if (answerQueue != null) killAnswerQueue();
        if (consumeAnswers != null) {
          consumeAnswers.interrupt();
          consumeAnswers = null;
        }
        clearResetMap(); // TODO: is needed from othe pints? check and maybe just clear single entries
        // TODO: for instance if new request from the same mac in time would have been disconnected
      }
    }
    finally {
      resetMapLock.unlock();
    }
    
  }
  
  private void quitComm(SIPResetConnection comm, boolean force) {
    if (DEVELOPER) System.err.println("\r entering quitComm to quit " + comm.getAdditionalParameter() + " resetCommunication");
    // The connection is removed before quitting. If an unforced quit returns false it is put back
    // and stays usable.
    resetCommList.remove(comm);
    if (comm != null) {
      comm.clearOrderQueue();
      
      if (DEVELOPER) System.err.println("\r disconnecting from IP " + comm.getConnParam());
      
      if (comm.quit(force)) comm = null;
      else if (!force) {
        if (DEVELOPER) System.err.println("\r NOT disconnecting from IP " + comm.getConnParam() + " connection remains valid");
        resetCommList.add(comm);
      }
    }
  }
  
  /** 
   * copies the elements of the list into a new vector
   *
   * @param list
   * @return
   */
  private Vector<String> getUnreferencedStringList(List<String> list) {
    Vector<String> newList = new Vector<>();
    
    Object[] newArr = list.toArray();
    
    for (Object s : newArr) {
      newList.add(String.valueOf(s));
    }
    
    return newList;
  }
  
  /** 
   * copies the elements of the list into a new vector
   *
   * @param list
   * @return
   */
  private Vector<Integer> getUnreferencedIntegerList(List<Integer> list) {
    Vector<Integer> newList = new Vector<>();
    
    Object[] newArr = list.toArray();
    
    for (Object s : newArr) {
      newList.add((Integer) s);
    }
    
    return newList;
  }
  
  /** test if there where newly arrived or vanished XPorts in the XPortBrowser-list
   * 
   */
  private void initializeNewXPorts() {
    Vector<String> newList = getUnreferencedStringList(getAvailableXPorts());
    Vector<String> oldList = getUnreferencedStringList(knownXPortsList);
    
    // The containsAll checks skip the loops when nothing arrived or vanished.
    if (!oldList.containsAll(newList)) { // new XPorts have arrived
      for (String mac : newList) {
        if (!oldList.contains(mac)) {
          // init all xports which where assigned.
          if (isXPortAssigned(mac)) {
            initAssignedXPort(xp.getXPortForMac(mac).getIPString(), mac);
          }
          knownXPortsList.add(mac);
        }
      }
    }
    
    if (!newList.containsAll(oldList)) { // known XPorts have vanished
      for (String mac : oldList) {
        if (!newList.contains(mac)) {
          List<SIPResetConnection> copy = new LinkedList<SIPResetConnection>();
          copy.addAll(resetCommList);
          for (SIPResetConnection res : copy) {
            if (res.getAdditionalParameter().equalsIgnoreCase(mac)) {
              quitResetCommunication((String)res.getConnParam(), mac, QUITTYPE_SINGLE_FORCE);
            }
          }
          knownXPortsList.remove(mac);
        }
      }
    }
  }
  
  public void resetXPortPins(String mac) {
    // Drops any pending requests and the open connection of this XPort before the fresh init.
    String xIP = xp.getXPortForMac(mac).getIPString();
    quitResetCommunication(xIP, mac, QUITTYPE_SINGLE_FORCE);
    initAssignedXPort(xIP, mac);
  }
  
  /**
   * Opens a connection and waits SLEEP_TO_CLEAN_XPORT (1.5 s) before force-quitting it, so the
   * XPort can clean up. It blocks the calling thread that long, including the Swing event thread
   * when reached through update.
   */
  private void initAssignedXPort(String xIP, String xMac) { 
    SIPResetConnectionSocket tmp = new SIPResetConnectionSocket(xIP, xMac);
    try {Thread.sleep(SLEEP_TO_CLEAN_XPORT);}
    catch (InterruptedException iex) {System.err.println("InterruptedException while sleeping for SIPResetConnection to finish cleaning XPort");}
    if (tmp != null) {
      tmp.quit(true);
    }
  }
  
  private void updateKnownSIPNamesMap() {
    Vector<String> newList = getUnreferencedStringList(getAvailableChassisForXPort());
    
    knownSIPNamesLock.lock();
    
    try {
      for (String newChassisID : newList) {
        if (!knownSIPNamesMap.containsKey(newChassisID)) {
          LinkedList<String> tmp = new LinkedList<>();
          // Eight empty slots: index = blade ID - 1.
          for (int i=0; i<8; i++) {
            tmp.add(i, null);
          }
          
          knownSIPNamesMap.put(newChassisID, tmp);
        }
        
        // get names of all blades of this chassis to put them into map
        for (int bladeID : getAvailableBladesForChassis(newChassisID)) {
          
          if (bladeID > 0 && bladeID < 9) {
            BettyDeviceDescriptor bc = bb.getBettyInChassis(new int[]{7}, bladeID, newChassisID);
            
            if (bc != null) {
              String bladeName = bc.getBettyExtra("devicename");
              LinkedList<String> names = knownSIPNamesMap.get(newChassisID);
              if (bladeName != null && !names.contains(bladeName)) {
                
                // Blade 3 goes to index 2. A name already present in the list is not stored again.
                if (names.size() >= bladeID-1) names.set(bladeID-1, bladeName);
                else names.add(bladeName);
              }
            }
            
            // find the devices corresponding mac addresses and update the network links for the chassis
            if (1 == bladeID && bc != null) {
              // Only blade 1 is read for the XPort MAC, the same blade writeXportMacToBackplane
              // writes through. A non-empty value overrides the stored assignment.
              String xportMac = bc.getChassisXportMac();
              if (null != xportMac && !xportMac.isEmpty()) {
                macToChassisMap.put(xportMac, newChassisID);
              }
            }
          }
        }
      }
    }
    finally {
      knownSIPNamesLock.unlock();
    }
  }
  
  /**
   * Quits all current communications with the reset device server
   */
  public void quit() {
    // Detaching from both browsers first stops further notifications during teardown.
    if (DEVELOPER) System.err.println("\r quitting XPortHandler ");
    
    if (xp != null) {
      xp.deleteObserver(this);
    }
    if (bb != null) {
      bb.deleteObserver(this);
    }
    xp = null;
    bb = null;
    
    clearResetMap();
    quitResetCommunication(null, null, QUITTYPE_ALL);
    macToChassisMap.clear();
    
    openResetControlsMap.clear();
    
    resetCommList.clear();
    knownSIPNamesMap.clear();
    knownXPortsList.clear();
  }
  
  //---------------------------------UPDATE------------------------------------------------------------------

  @Override
  public void update(final Observable o, Object arg) {
    // Runs on the Swing event thread, so XPort and SIP-name updates never run concurrently with
    // each other or with the UI.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (o.equals(xp)) {
          // check for newly connected or disconnected XPorts
          initializeNewXPorts();
        }
        else if (o.equals(bb)) {
          // find SIP names
          updateKnownSIPNamesMap();
        }
      }});
  }
  
  //---------------------------------SORTING------------------------------------------------------------------
  
  public void setXPortDeviceListSortParameter(final int sort) {
    // The sort parameter is static and shared by all handlers.
    sortAfter = sort;
    xp.sortDeviceList();
  }
  
  public final Comparator<XPortComponent> xportComparator = new Comparator<XPortComponent>() {
    @Override
    public int compare(XPortComponent o1, XPortComponent o2) {
      return compareXPortComps(o1, o2);
    }};
  
  /**
   * compares two strings, <code>null</code> is sorted after any other string
   * 
   * @param firstString {@link String} to compare as first
   * @param secondString {@link String} to compare as second
   * 
   * @return the result of {@link String#compareTo(String)} if both strings are not <code>null</code>
   */
  private static int compareStrings(String firstString, String secondString) {
    // Nulls sort last, so unassigned XPorts follow assigned ones when sorting by chassis.
    if (firstString == null && secondString == null) {
      return 0;
    }
    if (firstString == null) {
      return 1;
    }
    if (secondString == null) {
      return -1;
    }
    
    return (firstString.compareTo(secondString));
  }
  
  /**
   * compares two {@link XPortComponent}s by IP, MAC or assigned chassis ID, depending on the sort parameter
   * 
   * @param xp1 {@link XPortComponent} to compare as first
   * @param xp2 {@link XPortComponent} to compare as second
   * 
   * @return the result of the {@link String} comparison, or {@link Integer#MAX_VALUE} for an unknown sort parameter
   */
  public final int compareXPortComps(XPortComponent xp1, XPortComponent xp2) {
    if (sortAfter == SORTAFTER_IP) {
      return xp1.getIPString().compareTo(xp2.getIPString());
    }
    else if (sortAfter == SORTAFTER_NAME)
      return xp1.getMACString().compareTo(xp2.getMACString());
    else if (sortAfter == SORTAFTER_NUMBER) {
      return compareStrings(getChassisIDForXPort(xp1.getMACString()), getChassisIDForXPort(xp2.getMACString()));
    }
    else {
      return Integer.MAX_VALUE;
    }
  }
  //---------------------------------VALUES RETURN METHODS------------------------------------------------------------------
 
  public LinkedList<Integer> getAvailableBladesForChassis(String chassisNum) {
    LinkedList<Integer> blades = new LinkedList<>();
    
    if (chassisNum == null) {
      return blades;
    }
    
    // Only device numbers above 0 are returned, in ascending order.
    for (BettyDeviceDescriptor bc : bb.getAddressList(new int[] {7})) {
      if (chassisNum.equalsIgnoreCase(bc.getChassisID()) && bc.getDeviceNumber() > 0) 
        blades.add(bc.getDeviceNumber());
    }
    
    Collections.sort(blades);
    
    return blades;
  }
  
  /**
   * 
   * get all available SIP2900
   * @return sorted chassis IDs of the SIP2900 devices
   */
  public LinkedList<String> getAvailableChassisForXPort() {
    LinkedList<String> chassis = new LinkedList<>();
    BettyDeviceDescriptor bc;
    
    if (bb == null) return chassis;
    
    List<BettyDeviceDescriptor> sips = bb.getAddressList(new int[] {7});
    
    for (Iterator<BettyDeviceDescriptor> it = sips.iterator(); it.hasNext(); ) {
      bc = it.next();
      
      String device_info = bc.getBettyExtra("deviceinfo");
      String chassis_id = bc.getChassisID();
      if (device_info != null && chassis_id != null) {
        
        // Case-insensitive match on the device info; each chassis ID is listed once, sorted.
        if (device_info.toUpperCase().contains("3FLEX SIP290".toUpperCase()) && !chassis.contains(chassis_id)) 
          chassis.add(chassis_id);
      }
    }

    Collections.sort(chassis);
    
    return chassis;
  }
  
  public LinkedList<String> getAvailableXPorts() {
    LinkedList<String> macs = new LinkedList<>();
    
    for (XPortComponent xport : xp.getAddressList(null)) {
      
      macs.add(xport.getMACString());
    }
    
    Collections.sort(macs);
    
    return macs;
  }
  
  public String getXPortForChassisID(String chassisID) {
    return macToChassisMap.getKey(chassisID);
  }
  
  public String getChassisIDForXPort(String macAddr) {
    return macToChassisMap.getVal(macAddr);
  }
  
  public BettyBrowser getBettyBrowser() {
    return this.bb;
  }
  
  public void setBettyBrowser(BettyBrowser bb) {
    this.bb = bb;
    if (bb != null)
      bb.addObserver(this);
  }
  
  public XPortBrowser getXPortBrowser() {
    return this.xp;
  }
  
  public void setXPortBrowser(XPortBrowser xp) {
    this.xp = xp;
    if (xp != null) {
      xp.addObserver(this);
      xp.setXPortHandler(this);
    }
  }
  
  public String getXPortIPForMac(String macAddr) {
    String ret = null;
    for (XPortComponent xport : xp.getAddressList(null)) {
      
      // There is no break, so the last matching entry wins if a MAC is listed twice.
      if (xport.getMACString().equalsIgnoreCase(macAddr)) ret = xport.getIPString();
    }
    
    return ret;
  }
  
  public String getXPortMacForIP(String ipAddr) {
    String ret = null;
    for (XPortComponent xport : xp.getAddressList(null)) {
      
      if (xport.getIPString().equalsIgnoreCase(ipAddr)) ret = xport.getMACString();
    }
    
    return ret;
  }
  
  //-----------------------------------------------------------------------------------------
  
  public Vector<String> getAssignmentList() {
    Vector<String> links = new Vector<>();
    
    for (String mac : macToChassisMap.keySet()) {
      // Same "chassisID;MAC" format that loadSavedAssignments reads back.
      links.add(macToChassisMap.getVal(mac)+";"+mac);  
    }
    
    return links;
  }
  
  public void removeOpenResetControl(String chassisID) {
    openResetControlsLock.lock();
    try {
      openResetControlsMap.remove(chassisID);
    }
    finally {
      openResetControlsLock.unlock();
    }
  }
  
  public void addOpenResetControl(String chassisID, XPortControlDialog dialog) {
    openResetControlsLock.lock();
    try {
      // The first dialog registered for a chassis is kept; later ones are ignored.
      if (!openResetControlsMap.keySet().contains(chassisID)) openResetControlsMap.put(chassisID, dialog);
    }
    finally {
      openResetControlsLock.unlock();
    }
  }
  
  public XPortControlDialog getOpenResetCtrlDialog(String chassisID) {
    XPortControlDialog dialog = null;
    openResetControlsLock.lock();
    try {
      dialog = openResetControlsMap.get(chassisID);
    }
    finally {
      openResetControlsLock.unlock();
    }
    return dialog;
  }
  
  public String getKnownSIPName(String chassisID, int bladeID) {
    if (knownSIPNamesMap.containsKey(chassisID)) {
      // Expects blade IDs 1 to 8; other values throw IndexOutOfBoundsException.
      return knownSIPNamesMap.get(chassisID).get(bladeID-1);
    }

    return null;
  }
  
  public boolean isResetControlAlreadyOpen(String chassisID) {
    boolean isOpen = false;
    
    openResetControlsLock.lock();
    try {
      isOpen = openResetControlsMap.containsKey(chassisID);
    }
    finally {
      openResetControlsLock.unlock();
    }
    
    return isOpen;
  }
  
  public void openResetControl(Window parent, String mac, String chassisID) throws Exception {
    if (!isResetControlAlreadyOpen(chassisID)) {
      
      XPortControlDialog xpc = new XPortControlDialog(parent, true);
      xpc.setXPortHandler(this, mac, chassisID);
      
      addOpenResetControl(chassisID, xpc);
      
      xpc.setVisible(true);
    }
    else {
      JDialog dialog = getOpenResetCtrlDialog(chassisID);
      if (dialog != null) dialog.toFront();
      else {
        // The map reports an open control, but no dialog could be fetched for it.
        throw new Exception("It is not possible to open the same Reset Control more than once "
                        + "but could not find open Control.");
      }
      
    }
    
    
  }
  
  /**
   * directly write the XPort's MAC address to the archive data of the backplane
   * 
   * @param chassisID
   * @param xportMac
   * 
   * @return {@code true} if writing the MAC address on the backplane succeeded,
   *         {@code false} otherwise
   */
  private boolean writeXportMacToBackplane(String chassisID, final String xportMac) {
    try {
      boolean result = true;
      // A null anywhere in this lookup chain, such as an unknown XPort or no blade 1, ends in
      // false through the NullPointerException catch.
      String macHex = xp.getXPortForMac(xportMac).getMACHexString();
      String cmd = "[%CBX " + macHex + "]";
      String ip = bb.getBettyInChassis(new int[] { 7 },
          1,chassisID).getIPString();
  
      final CoLaConnection cola = new CoLaConnection(ip);

      if (!cola.connect())
        return false;
      try {
        cola.sendOrder(cmd);
        cola.readAnswer();
      }
      catch (IOException ex) {
        result = false;
      }
      // Reached after a successful connect whether or not the order succeeded.
      cola.disconnect();
      return result;
    }
    catch (NullPointerException ex) {
      return false;
    }
  }
  
  /** internal {@link Runnable} to cover asynchronously arrived answers
   */
  private class ConsumeAnswersQueue implements Runnable {
    
    ConsumeAnswersQueue () {
      // Each new consumer installs a fresh queue; connections opened later receive this one.
      answerQueue = new LinkedBlockingQueue<XPortAnswer>();
    }
    
    @Override
    public void run() {
      // The loop ends when the thread field is cleared or the thread is interrupted; QUITTYPE_ALL
      // does both. An interrupt also wakes a blocked take().
      while (consumeAnswers != null && !consumeAnswers.isInterrupted()) {
        XPortAnswer xa = null;
        try {
          if (answerQueue != null) {
            xa = answerQueue.take();
            if (DEVELOPER) System.err.println("\r Consuming answer ");
            if (xa.deviceID != -1) removeBladeFromResetList(xa);
            else {
              quitResetCommunication(xa.xportIP, xa.xportMAC, QUITTYPE_SINGLE_FORCE);
            }
          }
        } catch (InterruptedException ie) {
          System.err.println("consumeAnwers interrupted");
          // On interrupt all pending reset requests are dropped.
          clearResetMap();
          break;
        }
      }
    }
  }
}
