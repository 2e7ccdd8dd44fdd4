/*
 * Opens a packet link to one control chain of a network device and exposes that chain's processing
 * parameters and status as models. The constructor looks up the chain's TCP port on the device and
 * wraps it in a PacketManager. It then registers two parameter pages with a param watcher and
 * hands the status page to a status watcher, so stateParams is shared by both watchers. Connection
 * state lives in a ConnectionSupport that connect and disconnect set directly and that the packet
 * manager's own state changes also overwrite.
 */
package tsx.paramaccess;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.connection.ConnectionSupport;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.spc7k.Spc7000ParamWatcher;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000StatusWatcher;
import com.j3d.generics.utils.FieldMapModel;
import com.j3d.io.impl.J3DIOTcp;
import com.j3d.model.Model;
import com.j3d.model.motor.MotorModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * just a merge of PacketManager
 * and all it's handling, StatusWatcher and ParamWatcher
 *
 */
public class ChainConnection implements Connectable {

  private final PacketManager  chainComm;
  private final BettyDeviceDescriptor via;

  private final Spc7000ParamWatcher procWatcher;
  private final Spc7000StatusWatcher stateWatcher;

  private final Spc7000ProcParams procParams;
  private final Spc7000ProcStatus stateParams;

  /**
   * construct the ChainConnection
   * @param via
   * @param chain
   * @throws IOException
   */
  public ChainConnection(BettyDeviceDescriptor via, int chain) throws IOException
  {
    // get a valid packet manager
    int port = via.getControlChainPort(chain);
    // A port of 0 means the device offers no packet channel for this chain, so construction fails
    // before any connection object is built.
    if ( port == 0 )
    {
      throw new IOException("Via device of type " + via.getClass().getName() + " does not support PacketManager");
    }
    String ip = via.getIPString();

    this.via = via;
    chainComm = new PacketManager(new J3DIOTcp(ip, port));

    // chainConnListener is a field initializer, so it is already set when the constructor body
    // runs, even though it is declared further down.
    chainComm.addConnectionStatePropertyChangeListener(chainConnListener);

    // set up a procWatcher
    procParams = new Spc7000ProcParams();
    stateParams = new Spc7000ProcStatus();

    procWatcher = new Spc7000ParamWatcher();
    procWatcher.setPacketManager(chainComm);
    // Both pages go to the same SPC address of this chain: page 1 is backed by procParams and page
    // 2 by stateParams.
    procWatcher.addParameterPage(DaisyAddress.motorControlSPCAddress(chain), 1, procParams);
    procWatcher.addParameterPage(DaisyAddress.motorControlSPCAddress(chain), 2, stateParams);

    stateWatcher = new Spc7000StatusWatcher();
    stateWatcher.setPacketManager(chainComm);
    stateWatcher.setStatusPage(stateParams);
  }

  public PacketManager getChainComm()
  {
    return chainComm;
  }

  public BettyDeviceDescriptor getVia()
  {
    return via;
  }

  public MotorModel getMotor( int motor ) {
    return  new MotorModel() {};
  }

  public Model getStatusModel(String name)
  {
    // Passes false as the last flag, where getParamModel passes true; both wrap the objects
    // registered with the watchers in the constructor.
    return (Model) FieldMapModel.create(stateParams, name, false);
  }

  public Model getParamModel(String name)
  {
    return (Model) FieldMapModel.create(procParams, name, true);
  }

  // Connection stuff...
  private final ConnectionSupport connection = new ConnectionSupport(this);

  private final PropertyChangeListener chainConnListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      // mirror the packet manager state
      connection.setState(chainComm.getState());
      switch ( chainComm.getState() )
      {
	case CONNECTED:
	  break;
	case DISCONNECTED:
	  break;
	case CONNECTING:
	  break;
      }
    }
  };

  @Override
  public void connect() 
  {
    try {
      connection.setState(ConnectionState.CONNECTING);
      chainComm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
      // CONNECTED is set once connect returns; the listener may already have reported the same
      // state.
      connection.setState(ConnectionState.CONNECTED);
    } catch (IOException ex) {
      Logger.getLogger(ChainConnection.class.getName()).log(Level.SEVERE, null, ex);
      // A failed connect only logs and reports DISCONNECTED, so callers get no exception and must
      // watch the state instead.
      connection.setState(ConnectionState.DISCONNECTED);
    }
  }

  @Override
  public void disconnect() 
  {
    try {
       chainComm.disconnect(true);
    } catch ( IOException ex ) {
      Logger.getLogger(ChainConnection.class.getName()).log(Level.SEVERE, null, ex);
    }
    // Reported as DISCONNECTED even when disconnect threw.
    connection.setState(ConnectionState.DISCONNECTED);
  }

  @Override
  public ConnectionState getConnectionState() 
  {
    return connection.getState();
  }

  @Override
  public void addConnectionListener(ConnectionListener listener) 
  {
    connection.addConnectionListener(listener);
  }

  @Override
  public void removeConnectionListener(ConnectionListener listener) 
  {
    connection.removeConnectionListener(listener);
  }
}
