/*
 * Builds a menu with one submenu per device that the CmdPortBrowser singleton lists, titled by IP
 * address and filled once during construction. The entries each submenu gets depend on whether the
 * device is already in use for the given Betty descriptor, busy elsewhere, or free. Every entry is
 * a CmdPortMenuItem carrying both descriptors and fires the caller's ActionListener with one of
 * the action command constants, so a single listener can tell which device and which mode was
 * chosen.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.gui.image.Bicon;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.ToolTipManager;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class CmdPortBrowserMenu extends JMenu {
    /////////////////////////////////////////////////////
    // Fields
    public final static String ActionOpenCmdPortBrowser = "openCmdPortBrowser";
    /**
     * Command strings set on the items; the Show entry reuses the control command, so picking it
     * is handled like choosing control mode.
     */
    public final static String ActionOpenIntelleCalWinModeControl = "openIntelleCalWinControl";
    public final static String ActionOpenIntelleCalWinModeViewer = "openIntelleCalWinViewer";
    
    /** should we display the Browser-item at all? */
    private boolean showBrowserItem = GlobalSettings.isDeveloperMode();
    /**
     * The Betty device this menu is built for; every in-use check and every item compares against
     * or carries it.
     */
    private final BettyDeviceDescriptor bettyDescriptor;
    /**
     * Added to every item, so it receives all action events from this menu.
     */
    private final ActionListener listener;
    // End of Fields
    /////////////////////////////////////////////////////

    /////////////////////////////////////////////////////
    // Constructors
    public CmdPortBrowserMenu(final BettyDeviceDescriptor bettyDescriptor, final ActionListener listener) {
        // Passes true, so the browser entry depends only on the expert and developer mode checks
        // in addItems.
        this("IntelleCal ...", true, bettyDescriptor, listener);
    }
    
    public CmdPortBrowserMenu(final String menuName, final boolean showBrowserItem, final BettyDeviceDescriptor bettyDescriptor,
                              final ActionListener listener) {
        super(menuName);
        this.bettyDescriptor = bettyDescriptor;
        this.listener = listener;
        // Field initializers run before this body, so this value always replaces the
        // developer-mode default.
        this.showBrowserItem = showBrowserItem;
        init();
    }
    // End of Constructors
    /////////////////////////////////////////////////////

    /////////////////////////////////////////////////////
    // Private Methods
    private void init() {
        setIcon(Bicon.Window_IntelleCal.getIcon());
        addItems();
    } // End of #init()
    
    private void addItems() {
        // The device list is read once here; the menu does not refresh when devices appear or
        // change later.
        final CmdPortBrowser br = CmdPortBrowser.getInstance();
        CmdPortMenu cal;
        // Stays true only when the loop body never runs, which adds the disabled placeholder
        // entry.
        boolean noDevice = true;
        for (CmdPortDeviceDescriptor d : br.getDeviceList()) {
            noDevice = false;
            cal = new CmdPortMenu(d.getIpAddress(), d);
            // A device already in use for this Betty device gets only a Show entry.
            if (IntelleCalMenuHandler.instance().isAlreadyInUse(d, bettyDescriptor)) {
                cal.add(createCmdPortItemBringToFront(d));
            } else if (d.isBusy()) {
                // a busy device is only offered again to the betty device that uses it
                final IntelleCalContentPane ic = IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(d);
                // A busy device attached to a pane is offered again only to the Betty device that
                // pane belongs to; for any other Betty device continue skips the device, so no
                // submenu is added. A busy device with no pane gets a viewer entry only.
                if (ic != null) {
                    if (Objects.equals(ic.getCmdPortDeviceInfo().getBettyDescriptor(), bettyDescriptor))
                        cal.add(createCmdPortItemBringToFront(d));
                    else
                        continue;
                } else
                    cal.add(createCmdPortItemViewerMode(d));
            } else {
                // A free device offers both modes, viewer first.
                cal.add(createCmdPortItemViewerMode(d));
                cal.add(createCmdPortItemControlMode(d));
            }
            add(cal);
        }
        // Also shown when every device was skipped by the busy check? No: noDevice turns false as
        // soon as the loop runs once, so it shows only for an empty device list.
        if (noDevice) {
            final JMenuItem i = new JMenuItem("No IntelleCal service found");
            i.setEnabled(false);
            add(i);
        }
        if (showBrowserItem) {
            // All three conditions must hold: the constructor flag, expert mode for intelleCal and
            // developer mode.
            if (GlobalSettings.isExpertMode("intelleCal") && 
                GlobalSettings.isDeveloperMode()) {
                add(new JSeparator());
                add(createCmdPortBrowserItem(listener, null));
            }
        }
    } // End of #addItems()
    
    /**
     * The text carries the IP address, but the command equals the control-mode one.
     */
    private CmdPortMenuItem createCmdPortItemBringToFront(final CmdPortDeviceDescriptor cmdpdd) {
        final CmdPortMenuItem i = new CmdPortMenuItem("Show " + cmdpdd.getIpAddress(), cmdpdd, bettyDescriptor);
        i.addActionListener(listener);
        i.setActionCommand(ActionOpenIntelleCalWinModeControl);
        return i;
    } // End of #createCmdPortItemBringToFront(CmdPortDeviceDescriptor)
    
    private CmdPortMenuItem createCmdPortItemControlMode(final CmdPortDeviceDescriptor cmdpdd) {
        final CmdPortMenuItem i = new CmdPortMenuItem("-> Control Mode", cmdpdd, bettyDescriptor);
        i.addActionListener(listener);
        i.setActionCommand(ActionOpenIntelleCalWinModeControl);
        return i;
    } // End of #createCmdPortItemControlMode(CmdPortDeviceDescriptor)
    
    private CmdPortMenuItem createCmdPortItemViewerMode(final CmdPortDeviceDescriptor cmdpdd) {
        final CmdPortMenuItem i = new CmdPortMenuItem("-> Viewer Mode", cmdpdd, bettyDescriptor);
        i.addActionListener(listener);
        i.setActionCommand(ActionOpenIntelleCalWinModeViewer);
        return i;
    } // End of #createCmdPortItemViewerMode(CmdPortDeviceDescriptor)
    // End of Private Methods
    /////////////////////////////////////////////////////

    public static JMenuItem createCmdPortBrowserItem(final ActionListener listener, final ImageIcon icon) {
        // Static so other menus can add the same entry; a null icon leaves the entry without one,
        // as in the call from addItems.
        final JMenuItem i = new JMenuItem("Open Intelle Browser");
        i.addActionListener(listener);
        i.setActionCommand(ActionOpenCmdPortBrowser);
        i.setIcon(icon);
        return i;
    } // End of createCmdPortBrowserItem(ActionListener,ImageIcon)
    
    /////////////////////////////////////////////////////
    // Inner Classes
    
    public class CmdPortMenu extends JMenu {
        /////////////////////////////////////////////////////
        // Fields
        private CmdPortDeviceDescriptor cmdPortDescriptor;
        // End of Fields
        /////////////////////////////////////////////////////

        /////////////////////////////////////////////////////
        // Constructors
        public CmdPortMenu(final String text, final CmdPortDeviceDescriptor cmdPortDescriptor) {
            // The descriptor must be stored before init, which reads it to pick the icon.
            super(text);
            this.cmdPortDescriptor = cmdPortDescriptor;
            init();
        } // End of #CmdPortMenu(String,CmdPortDeviceDescriptor)
        // End of Constructors
        /////////////////////////////////////////////////////

        /////////////////////////////////////////////////////
        // Public Methods
        @Override
        public String getToolTipText() {
            // A null descriptor would throw here.
            return cmdPortDescriptor.toString();
        } // End of #getToolTipText()

        @Override
        public String getToolTipText(final MouseEvent me) {
            return getToolTipText();
        } // End of #getToolTipText(MouseEvent)
        // End of Public Methods
        /////////////////////////////////////////////////////

        /////////////////////////////////////////////////////
        // Private Methods
        private void init() {
            // Registration is needed because the overridden getToolTipText alone does not make
            // ToolTipManager show a tooltip.
            ToolTipManager.sharedInstance().registerComponent(this);
            // The busy state is read once when the submenu is built; the icon does not follow
            // later changes.
            setIcon(cmdPortDescriptor.isBusy() ? Bicon.IntelleCalServerBusy.getIcon() : Bicon.IntelleCalServerReady.getIcon());
        } // End of #init()
        // End of Private Methods
        /////////////////////////////////////////////////////

    } // End of inner class CmdPortMenu
    
    /**
     * Public fields let code handling the action read from the event source which device and which
     * Betty device the chosen item stands for.
     */
    public class CmdPortMenuItem extends JMenuItem {
        /////////////////////////////////////////////////////
        // Fields
        public CmdPortDeviceDescriptor cmdPortDescriptor;
        public BettyDeviceDescriptor bettyDescriptor;
        // End of Fields
        /////////////////////////////////////////////////////

        /////////////////////////////////////////////////////
        // Constructors
        public CmdPortMenuItem(final String text, final CmdPortDeviceDescriptor cmdPortDescriptor, 
                               final BettyDeviceDescriptor bettydescriptor) {
            super(text);
            this.cmdPortDescriptor = cmdPortDescriptor;
            this.bettyDescriptor = bettydescriptor;
        } // End of #CmdPortMenuItem(String,CmdPortDeviceDescriptor,BettyDeviceDescriptor)
        // End of Constructors
        /////////////////////////////////////////////////////

    } // End of inner class CmdPortMenuItem
    
} // End of class
