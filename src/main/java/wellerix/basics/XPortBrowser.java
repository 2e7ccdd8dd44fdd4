package wellerix.basics;

import com.j3d.comm.betty.browser.NetInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Finds XPort devices in the network
 */

public class XPortBrowser extends Observable {
	// XPort socket parameters:
	private static final int XPortPort    = 30718;
	/**
	 * Receive timeout in ms. It also ends each scan and is subtracted from the pause per used
	 * interface.
	 */
	private static final int timeout      = 200;
	// Netmask used to build the broadcast address:
	static final byte[]  subnet   = { (byte) 0xff, (byte) 0xff, 0, 0 };
	// maxAge of network components:
	static final int     maxAge   = 4;
	
	// Time period between updates (in msec):
	// TODO use timer or concurrent thread executor instead
	private int          minPeriod   = 5000;
	
	// List of found XPorts:
	private final Lock devicesLock = new ReentrantLock();
	
	private List<XPortComponent> devices;
	
	// The network interfaces we might use... Each may be used
	// or not, which is set in the NetInfo.used flag.
	private HashMap<String, NetInfo> netInterfaces = new HashMap<String, NetInfo>();
    
    
	private final Lock netInterfacesLock = new ReentrantLock();
	
	private DatagramSocket primarySocket   = null;
	
	private int            deviceNumber = 1;
	
	private XPortHandler xpHandler;
	
	// Thread for background calls:
	private Thread bbThread;

	public XPortBrowser() {
		init();
	}
	
	/**
	 * Periods of 200 ms or less are ignored and 5000 ms stays.
	 */
	public XPortBrowser(int period) {
		if (period > XPortBrowser.timeout)
			minPeriod = period;
		init();
	}

	private void init() {
		devices = new LinkedList<>();
		loadInterfaceInformation();
		
	}


	public boolean isConnected() {
		return ((primarySocket != null) && (bbThread != null) && bbThread.isAlive());
	}
	
	//---------------------------------------------------------------------
	//
	//    Method:   XPortBrowser.getAddressList
	//
	//    Synopis:  Return a copy of the XPort list.
    // This seems to be used externally to put all
    // the XPorts into the tree in the connections panel.
	//---------------------------------------------------------------------
	
	public XPortComponent getXPortForMac( String mac ) {
		// Compared with the "AA:BB:CC:DD:EE:FF" form, case-insensitively; mac must not be null.
		for ( XPortComponent xp : getAddressList(null)) {
			if (mac.equalsIgnoreCase(xp.getMACString()))
				return xp;
		}
		return null;
	}

	/**
	 * Returns copies, so callers cannot change the browser's entries.
	 */
	public Vector<XPortComponent> getAddressList(int[] types) {
		
		devicesLock.lock();
		Vector<XPortComponent> copies = new Vector<>();
		for (XPortComponent entry : devices) {
			if (types == null)
				copies.add(new XPortComponent(entry));
			else // TODO support types?
				copies.add(new XPortComponent(entry));
		}
		devicesLock.unlock();
		return copies;
	}
	
	
	//---------------------------------------------------------------------
	//
	//    Method:   XPortBrowser.updateInterfacesList
	//
	//    Synopis:  Scans each known network interface and stores the
	//              number of devices found on it.
	//---------------------------------------------------------------------

	public void updateInterfacesList() {
		
		// Scans every known interface, used or not, to count its devices. The socket is opened
		// only if none is open and closed only if opened here.
		try {
			boolean newSocket = primarySocket == null;
		
			if (newSocket)
				openPrimarySocket();
		
			// For each network interface, scan its subnet...
			netInterfacesLock.lock();
			devicesLock.lock();
			for (String netAdapter : netInterfaces.keySet()) {
				// Cleared before each interface so that devices.size() counts only that
				// interface's replies.
				devices.clear();
				NetInfo net = netInterfaces.get(netAdapter);
				updateXPortList(net);
				net.sipCount = devices.size();
			}
			netInterfacesLock.unlock();
			// The list is left empty afterwards; the next background scan fills it again.
			devices.clear();
			devicesLock.unlock();
		
			if (newSocket)
				closePrimarySocket();
		
		} catch (SocketException se) {
			primarySocket = null;
		}
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, NetInfo> getInterfaceList() {
		return netInterfaces;
	}
	public void setInterfaceList(HashMap<String, NetInfo> newState) {
		
		netInterfacesLock.lock();
		if (newState != netInterfaces)
			netInterfaces.clear();
		netInterfaces = newState;
		netInterfacesLock.unlock();
		
		// Drops devices found on the previous interfaces.
		resetBrowser();
	}

	public void resetBrowser() {

		devicesLock.lock();
		devices.clear();
		devicesLock.unlock();

	}
	
	/**
	 * Caller must hold devicesLock.
	 */
	private XPortComponent findDevice(InetAddress ip) {
		for (XPortComponent entry : devices) {
			if (entry.ip.equals(ip)) {
				return entry;
			}
		}
		return null;
	}

	private void updateDeviceList(InetAddress ip, XPortComponent info, InetAddress interfaceAddress) {
		// TODO optimization: add/remove without resort unless needed by search option
		boolean updateSorting = false;
		devicesLock.lock();
		info.ip = ip;
		XPortComponent entry = findDevice(ip);
		// A known device keeps its deviceNumber and only gets a fresh reply and age 0.
		if (entry != null){	
			entry.age = 0;
			entry.buffer = Arrays.copyOf(info.buffer, info.buffer.length);
		} 
		else { // new device
			// Copies info, because the caller reuses that object and its buffer for every reply. A
			// device dropped by cleanList and seen again gets a new number.
			entry = new XPortComponent(info);
			entry.deviceNumber = deviceNumber++;
			entry.ip = ip;
			entry.age = 0;
			entry.interfaceAddress = interfaceAddress;
			devices.add(entry);
			updateSorting = true;
		}
		devicesLock.unlock();
		// Called after unlocking; sortDeviceList takes devicesLock itself.
		if (updateSorting)
			sortDeviceList();
	}

	//---------------------------------------------------------------------
	//
	//    Method:   XPortBrowser.cleanList
	//
	//    Synopsis: Removes components not seen for too long a time from
	//              device list
	//---------------------------------------------------------------------

	private void cleanList() {
		devicesLock.lock();
		// Delete components with age >= maxAge
		Iterator<XPortComponent> li = devices.iterator();
		if (li != null) {
			while (li.hasNext()) {
				XPortComponent entry = li.next();
				// Replies reset age to 0, and each cycle adds 1. A device is removed on the fourth
				// cycle in a row without a reply (ages 1, 2, 3, 4, then removal).
				if (entry.age < maxAge) {
					++entry.age;
				} else {
					li.remove();
				}
			}
		}
		
		devicesLock.unlock();
	}

	
	private void loadInterfaceInformation(){
		
		try{
			// Collect the usable network interfaces:
			netInterfaces.clear();
			addNets(NetworkInterface.getNetworkInterfaces(),false);
			

		}catch(SocketException se){
			System.err.println("\nSocketException @ method 'loadInterfaceInformation()'!!!\n");
			se.printStackTrace();
		}
	}
	
	/**
	 * Recurses into sub-interfaces, labelled "SubNet:". Every entry starts unused with count 0.
	 * Interfaces that are loopback, virtual or down are skipped with their sub-interfaces. One
	 * without an IPv4 address is not listed, but its sub-interfaces are still visited.
	 */
	private void addNets(Enumeration<NetworkInterface> nets, boolean isSubnet){

		for (NetworkInterface netint : Collections.list(nets)){
			try {
				if (!(netint.isLoopback() || netint.isVirtual() || !netint.isUp())){
					
				// First find the underlying address:
					InetAddress address = getFirstAddressV4(netint);
					if (address != null) {
						String info = isSubnet ? "SubNet: " : "Net: ";
						info += address.getHostAddress();
						info += " (";
						info += netint.getDisplayName();
						info += ")";
						netInterfaces.put(netint.getName(), new NetInfo(netint, info, 0, false));
					}
				
					addNets(netint.getSubInterfaces(), true);

				}
			}catch(SocketException se){
				// interface cannot be queried; skip it
			}
		}
		
		
		
	}
	
	/**
	 * Returns null when the interface has no IPv4 address; otherwise the first one in enumeration
	 * order.
	 */
	public static InetAddress getFirstAddressV4(NetworkInterface netint) {
		
		Enumeration<InetAddress> addresses = netint.getInetAddresses(); 
		while (addresses.hasMoreElements()) {
			InetAddress address = addresses.nextElement();

			if (address instanceof Inet4Address)
				return address;
		}

		return null;
	}


	//---------------------------------------------------------------------
	//
	//    Method:   XPortBrowser.updateXPortList
	//
    // This gets the broadcast address and updates the XPort list
    // for the corresponding interface.
	//---------------------------------------------------------------------
	private void updateXPortList(NetInfo net) {
		try {
			InetAddress own = getFirstAddressV4(net.netInterface);
			if (own == null)
				return;
                
			byte[] bcRaw = own.getAddress();

            for (int i = 0; i < 4; ++i) {
   				bcRaw[i] &= subnet[i];
   				bcRaw[i] |= ~subnet[i];
   			}
            
			InetAddress sendAddress = InetAddress.getByAddress(bcRaw);
			
			updateXPortInfo(sendAddress, own);
		
		} catch (UnknownHostException uhe) {
			System.err.println("unknown host");
		}

	}

	/**
	 * One buffer serves every reply; replies longer than 30 bytes are truncated.
	 */
	private void updateXPortInfo(InetAddress sendAddress, InetAddress interfaceAddress) {
		//   reuse buffer for every recv
		XPortComponent component = new XPortComponent();
		DatagramPacket recvpacket = new DatagramPacket(component.buffer, component.buffer.length);

		try {
			byte[] sendbuf = new byte[4];
			sendbuf[0] = 0x00;
			sendbuf[1] = 0x00;
			sendbuf[2] = 0x00;
			sendbuf[3] = (byte)0xf6;
			DatagramPacket sendpacket  = new DatagramPacket(sendbuf, sendbuf.length, sendAddress, XPortPort);
			primarySocket.send(sendpacket);
		}
		catch (IOException ioe) {
			System.err.println("XPortBrowser: IO Exception during socket.send");
		}
		boolean timedOut = false;
		// Keeps receiving until no reply arrives within the timeout, so each call takes at least
		// 200 ms.
		while (!timedOut) {
			try {
				primarySocket.receive(recvpacket);
				updateDeviceList(recvpacket.getAddress(), component, interfaceAddress);
			} catch (SocketTimeoutException ste) {
				timedOut = true;
			} catch (IOException ioe) {
				System.err.println("XPortBrowser: IO Exception during socket.receive");
				timedOut = true;
			}
		}
	}

	//   socket.send is synchronized, recv as well
	private void openPrimarySocket() throws SocketException {
		// Broadcast must be enabled to send to the subnet broadcast address.
		primarySocket = new DatagramSocket();
		primarySocket.setBroadcast(true);
		primarySocket.setSoTimeout(timeout);
	}
	
	private void closePrimarySocket() {
		if (primarySocket != null)
			primarySocket.close();
		primarySocket = null;
	}
	//   Startup
	//
	public void start() {
		if (bbThread == null) {
			bbThread = new Thread(browserUpdate);
            bbThread.setName("XPort Browser");
			bbThread.start();
		} else {
			System.err.println("bbThread already started");
		}
	}
	
	/**
	 * Clearing bbThread allows start() to create a new thread later.
	 */
	public void stop() {
		if (bbThread != null) {
			bbThread.interrupt();
			bbThread = null;
		} else {
			System.err.println("bbThread already stopped");
		}
	}

	//   Repeat the search...
	//
	private final Runnable browserUpdate = new Runnable() {
		
    	//---------------------------------------------------------------------
    	//
    	//    Method:   XPortBrowser.run
    	//
    	//    Synopis:  Mechanism to periodically update the list.
    	//---------------------------------------------------------------------
		
		@Override
		public void run() {
			try {
				// Short delay before the first scan.
				Thread.sleep(20);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				// stop() was called: keep the flag so the loop below is not entered
				Thread.currentThread().interrupt();
			}
			
			try {
				openPrimarySocket();
				// The socket stays open for the whole life of the thread. Observers are notified
				// after every cycle, whether or not anything changed.
				while (!Thread.currentThread().isInterrupted()) {
					
					// For each network interface, scan its subnet...
					netInterfacesLock.lock();
					int netsused = 0;
					for (String netAdapter : netInterfaces.keySet()) {
						NetInfo net = netInterfaces.get(netAdapter);
						if (net.used) {
							++netsused;
							try {
								if (net.netInterface.isUp())
									updateXPortList(net);
							} catch (SocketException se) {
								System.err.println("socket exception on network interface " + net.interfaceInfo);
							}
						}
					}
					netInterfacesLock.unlock();
                    			
					cleanList();
					setChanged();
					notifyObservers();
					
					// Pads the cycle to about minPeriod, e.g. 3 used nets: 5000 - 3*200 = 4400 ms
					// of sleep. With 25 or more nets there is no pause.
					if ((timeout*netsused) < minPeriod)
						try {
							Thread.sleep(minPeriod-(timeout*netsused));
						} catch (InterruptedException e) {
							// stop() was called: leave the loop
							Thread.currentThread().interrupt();
						}
				}
				closePrimarySocket();
			} catch (Throwable t) {
				System.err.println("Unhandled exception causing XPortBrowser to quit");
				t.printStackTrace();
				closePrimarySocket();
			
			}
		}
	};
	
	public void sortDeviceList() {
		if (xpHandler==null)
			return;	//  no handler, no comparator: list stays unsorted
		devicesLock.lock();
		Collections.sort(devices, xpHandler.xportComparator);
		devicesLock.unlock();
	}

	public void setXPortHandler(XPortHandler xph) {
		xpHandler = xph;
	}
}
