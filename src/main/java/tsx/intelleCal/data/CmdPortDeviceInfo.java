/*
 * Wraps one command-port device descriptor, an optional Betty descriptor, and the IntelleCal
 * handler built for that descriptor. The constructor creates the handler but does not start it.
 * start() starts it, recreating it first if quit() has dropped it. quit() shuts it down and
 * releases it. isConnected and toString read the current handler and descriptors, so a quit
 * instance reports as not connected until start() is called again.
 */
package tsx.intelleCal.data;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.io.IOException;

public class CmdPortDeviceInfo implements Shutdown
{
  private CmdPortHandlerIntelleCal handler;
  private CmdPortDeviceDescriptor descriptor;
  private BettyDeviceDescriptor bettyDescriptor;
  private boolean inUse = false;
  
  public CmdPortDeviceInfo(CmdPortDeviceDescriptor descriptor)
  {
    this(descriptor, null);
  }
  
  public CmdPortDeviceInfo(CmdPortDeviceDescriptor descriptor, BettyDeviceDescriptor bettyDescriptor)
  {
    this.descriptor = descriptor;
    this.bettyDescriptor = bettyDescriptor;
    // The handler is built at construction, so start() on a fresh instance returns false because
    // it reuses this handler.
    this.handler = new CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType.PropertyChange, descriptor);
    init();
  }
  
  private void init()
  {
    // nothing to do here
  }
  
  /**
   * Returns true only when a previous quit() had nulled the handler and a new one had to be
   * created before starting.
   */
  public boolean start()
  {
    boolean newHandler = false;
    if(this.handler == null)
    {
      this.handler = new CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType.PropertyChange, descriptor);
      newHandler = true;
    }
    this.handler.start();
    this.inUse = true;
    return newHandler;
  }
  
  public void quit()
  {
    try
    {
      // The handler reference is cleared only after its quit returns normally. If quit throws
      // IOException, the message is printed and the handler stays set.
      inUse = false;
      if(this.handler != null)
      {
        this.handler.quit();
        this.handler = null;
      }
    }
    catch(IOException ex)
    {
      System.err.println("IOException in " + CmdPortDeviceInfo.class.getSimpleName() + " while trying to quit handler");
    }
  }
  
  @Override
  public String toString()
  {
    // For Betty name N and address B the result reads "IntelleCal PC @<own address> connected to N
    // (@B)". With no name it ends with just the Betty address, and with no Betty descriptor it
    // ends with "connected to ".
    String ipICPC = "IntelleCal PC @".concat(descriptor.getIpAddress()).concat(" connected to ");
    String ipSip = (this.bettyDescriptor != null) ? this.bettyDescriptor.getIPString() : "";
    String nameSip = (this.bettyDescriptor != null) ? this.bettyDescriptor.getBettyExtra("devicename") : null;
    return ipICPC.concat((nameSip == null) ? ipSip : nameSip.concat(" (@".concat(ipSip).concat(")")));
  }
  
  public boolean isConnected()
  {
    if(handler == null)
    {
      return false;
    }
    return this.handler.isConnected();
  }
  
  public String getIpString()
  {
    if(descriptor == null)
    {
      return "";
    }
    
    return this.descriptor.getIpAddress();
  }
  
  //<editor-fold defaultstate="collapsed" desc="Getter">
  public CmdPortDeviceDescriptor getDescriptor() {
    return descriptor;
  }

  public BettyDeviceDescriptor getBettyDescriptor() {
    return bettyDescriptor;
  }

  public CmdPortHandlerIntelleCal getHandler() {
    if(handler == null){
      return null;
    }
    return handler;
  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Setter">
  public void setBettyDescriptor(BettyDeviceDescriptor bettyDescriptor) {
    this.bettyDescriptor = bettyDescriptor;
  }//</editor-fold>
  
}
