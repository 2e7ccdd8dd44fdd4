/*
 * Keeps one shared registry of open IntelleCal device windows and turns menu actions into opening
 * those windows or the command-port browser. Callers first get a menu or browser item through
 * getIntelleCalPcMenu or getIntelleBrowserItem. That call stores the parent window, which openWin
 * later uses to choose the pane type and openBrowser uses as the browser's parent. Panes enter and
 * leave the registry only through addOpenWindow and removeOpenWindow. quit() shuts down every
 * registered pane and resets the stored parent and browser.
 */
package tsx.intelleCal.data;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import zennotra.tb2basics.interfaces.LutUploader;
import zennotra.tb2basics.interfaces.RemoteAction;
import zennotra.tb2basics.interfaces.WindowLutUploader;
import zennotra.tb2basics.interfaces.WindowOpener;

import tsx.intelleCal.gui.browser.CmdPortBrowseTest;
import tsx.intelleCal.gui.browser.CmdPortBrowserMenu;
import tsx.intelleCal.gui.window.IntelleCalContentPane;
import tsx.intelleCal.gui.window.IntelleCalContentPaneDefault;
import tsx.intelleCal.gui.window.IntelleCalContentPaneLut;
import tsx.intelleCal.gui.window.IntelleCalContentPaneWindow;
import tsx.intelleCal.gui.window.IntelleCalContentPaneWindowLut;

public class IntelleCalMenuHandler implements ActionListener, Shutdown
{
  /**
   * Iterating a synchronized list is not atomic, so every loop over it below holds the list's own
   * lock.
   */
  private final List<IntelleCalContentPane> openedWins = Collections.synchronizedList(new ArrayList<IntelleCalContentPane>());
  private final AtomicReference<Window> callingParent = new AtomicReference<>();
  /**
   * Holds the single browser instance. Once set, openBrowser only raises it until quit() or
   * setCmdPortBrowserInstance replaces or clears it.
   */
  private final AtomicReference<CmdPortBrowseTest> cmdPortBrowser = new AtomicReference<>();
  
  private IntelleCalMenuHandler(){}
  
  private void openBrowser()
  {
    if(cmdPortBrowser.get() == null)
    {
      cmdPortBrowser.set(new CmdPortBrowseTest(callingParent.get()));
    }else{
      cmdPortBrowser.get().toFront();
    }
  }
  
  
  /**
   * Opens a new window for an IntelleCal device, matching the type of the calling parent.
   * @param cmdDescriptor
   * @param bettyDescriptor
   * @param openInViewerMode
   */
  private void openWin(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor, boolean openInViewerMode)
  {
    //if already open -> bring to front
    if(bringToFrontIfInUse(cmdDescriptor, bettyDescriptor))
    {
      return;
    }
    
    CmdPortDeviceInfo info = new CmdPortDeviceInfo(cmdDescriptor, bettyDescriptor);
    // The first interface that matches wins, so WindowLutUploader must be tested before
    // WindowOpener and LutUploader. A parent matching none of the four, including a null parent,
    // gets no window.
    if(callingParent.get() instanceof WindowLutUploader)
    {
      // openWin does not register the new pane. Only addOpenWindow puts entries into openedWins.
      new IntelleCalContentPaneWindowLut((WindowLutUploader)callingParent.get(), info, openInViewerMode);
    }else if(callingParent.get() instanceof WindowOpener)
    {
      new IntelleCalContentPaneWindow((WindowOpener)callingParent.get(), info, openInViewerMode);
    }else if(callingParent.get() instanceof LutUploader)
    {
      new IntelleCalContentPaneLut((LutUploader)callingParent.get(), info, openInViewerMode);
    }else if(callingParent.get() instanceof RemoteAction)
    {
      new IntelleCalContentPaneDefault((RemoteAction)callingParent.get(), info, openInViewerMode);
    }
  }
  
  private IntelleCalContentPane getActive(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor)
  {
    synchronized(this.openedWins)
    {
      for(IntelleCalContentPane p : this.openedWins)
      {
        // Objects.equals lets a null Betty descriptor match a pane whose Betty descriptor is also
        // null. The command descriptor must be non-null equal.
        if(Objects.equals(p.getCmdPortDeviceInfo().getBettyDescriptor(), bettyDescriptor) && p.getCmdPortDeviceInfo().getDescriptor().equals(cmdDescriptor))
        {
          return p;
        }
      }
      return null;
    }
  }
  
  /**
   * Matches on the command descriptor alone, so the first pane for that device is returned
   * whatever Betty descriptor it uses.
   */
  private IntelleCalContentPane getActive(CmdPortDeviceDescriptor cmdDescriptor)
  {
    synchronized(this.openedWins)
    {
      for(IntelleCalContentPane p : this.openedWins)
      {
        if(p.getCmdPortDeviceInfo().getDescriptor().equals(cmdDescriptor))
        {
          return p;
        }
      }
      return null;
    }
  }
  
  public void addOpenWindow(IntelleCalContentPane win)
  {
    synchronized(openedWins)
    {
      openedWins.add(win);
    }
  }
  
  public void removeOpenWindow(IntelleCalContentPane win)
  {
    synchronized(openedWins)
    {
      openedWins.remove(win);
    }
  }
  
  /**
   * Checks if an IntelleCal device is in use. <b>WARNING</b> the given {@link CmdPortDeviceDescriptor}
   * must be exactly the one used in an active connection.
   * @param cmdDescriptor - for the device to verify
   * @return the found open window or null
   */
  public IntelleCalContentPane isCmdPortDeviceDescriptorInUse(CmdPortDeviceDescriptor cmdDescriptor)
  {
    return getActive(cmdDescriptor);
  }
  
  public boolean isAlreadyInUse(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor)
  {
    return getActive(cmdDescriptor, bettyDescriptor) != null;
  }
  
  public boolean bringToFrontIfInUse(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor)
  {
    IntelleCalContentPane tmp = getActive(cmdDescriptor, bettyDescriptor);
    if(tmp == null)
    {
      return false;
    }
    
    tmp.toFront();
    return true;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    //menubar item IntelleCalPcMenuElement clicked
    if(e.getActionCommand().equalsIgnoreCase("openIntelleCalWinControl"))
    {
      // The source is cast without a check, so these two commands must only be fired by
      // CmdPortMenuItem instances.
      CmdPortBrowserMenu.CmdPortMenuItem tmp = (CmdPortBrowserMenu.CmdPortMenuItem)e.getSource();
      openWin(tmp.cmdPortDescriptor, tmp.bettyDescriptor, false);
    }
    
    // The three checks are independent ifs compared case-insensitively, and at most one can match
    // a given command string.
    if(e.getActionCommand().equalsIgnoreCase("openIntelleCalWinViewer"))
    {
      CmdPortBrowserMenu.CmdPortMenuItem tmp = (CmdPortBrowserMenu.CmdPortMenuItem)e.getSource();
      openWin(tmp.cmdPortDescriptor, tmp.bettyDescriptor, true);
    }
    
    //browser item clicked
    if(e.getActionCommand().equalsIgnoreCase("openCmdPortBrowser"))
    {
      openBrowser();
    }
  }

  @Override
  public void quit()
  {
    // Each pane's quit runs while the list lock is held, so a pane calling removeOpenWindow from
    // another thread blocks until this finishes.
    synchronized(this.openedWins)
    {
      for(IntelleCalContentPane p : this.openedWins)
      {
        p.quit();
      }
      this.openedWins.clear();
      this.cmdPortBrowser.set(null);
      this.callingParent.set(null);
    }
  }
  
  public void setCmdPortBrowserInstance(CmdPortBrowseTest browser)
  {
    cmdPortBrowser.set(browser);
  }
 
  /**
   * @param callingParent {@link Window} parent window from which this menu is called: can be null
   * @param betty  {@link BettyDeviceDescriptor} to which IntelleCal is connected: can be null
   * @return the IntelleCal PC menu
   */
  public JMenu getIntelleCalPcMenu(Window callingParent, BettyDeviceDescriptor betty)
  {
    // This overwrites the parent shared by all menus, so windows opened later use whichever parent
    // was set most recently.
    this.callingParent.set(callingParent);
    return new CmdPortBrowserMenu(betty, this);
  }
  
  public JMenuItem getIntelleBrowserItem(Window callingParent)
  {
    this.callingParent.set(callingParent);
    return CmdPortBrowserMenu.createCmdPortBrowserItem(this, null);
  }
  
  public static IntelleCalMenuHandler instance()
  {
    return IntelleCalMenuHandlerHolder.INSTANCE;
  }
  
  /**
   * The holder class is initialized only on the first instance() call, and the JVM's class
   * initialization makes that creation happen once across threads.
   */
  private static class IntelleCalMenuHandlerHolder
  {
    private static final IntelleCalMenuHandler INSTANCE = new IntelleCalMenuHandler();
  }
}
