/*
 * Runs the device browser frame: it starts the Betty, XPort and, unless switched off, SIM browsers
 * under one panel, and turns the panel's property changes into per-device window requests.
 * Threshold Editor and UDP Metadata windows are opened as plain frames; the UDP ones share one
 * static socket and receiver thread that hand packets to the window registered for the sender's
 * address. LUT requests from IntelleCal windows go to the LUT uploader. Quitting stops the
 * IntelleCal menu handler, saves the panel settings and ends the JVM.
 */
package wellerix;

import com.j3d.comm.betty.browser.BettyBrowser;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import wellerix.basics.SIMBrowser;
import wellerix.basics.XPortBrowser;
import wellerix.panels.BrowserPanel;
import wellerix.udpdebug.UdpGraphPanel;
import wellerix.udpdebug.decoders.IpAssistDebugDecoder;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowNames;
import zennotra.tb2basics.WindowTypes;
import zennotra.tb2basics.interfaces.WindowLutUploader;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.ThresholdEditorMenuBar;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditor;

/**
 * The device browser: one BrowserPanel over the Betty, XPort and SIM browsers. The panel opens the
 * settings and reset windows itself; this frame opens the windows it asks for by property change,
 * uploads the LUT files of IntelleCal windows and keeps the panel settings.
 */
public class TB2_Browser extends JFrame implements WindowLutUploader
{
    private static final String SECTION = GlobalSettings.SECTION_BROWSER_PANEL_SETTINGS;
    private static final String UDP_SECTION = "[udpdebug]";
    private static final String THRESHOLD_SECTION = GlobalSettings.SECTION_THRESHOLD_EDITOR;

    /** The open UDP Metadata windows by the address of their device. */
    private static final Map<String, Consumer<byte[]>> UDP_WINDOWS = new ConcurrentHashMap<>();
    /**
     * Set by startUdpReceiver and never cleared, so at most one receiver thread is started per
     * process.
     */
    private static DatagramSocket udpSocket;

    private final BettyBrowser bettyBrowser = new BettyBrowser();
    private final XPortBrowser xportBrowser = new XPortBrowser();
    private final SIMBrowser simBrowser = new SIMBrowser();
    private final BrowserPanel panel = new BrowserPanel();

    public TB2_Browser()
    {
        super("Device Browser");
        panel.setBettyBrowser(bettyBrowser);
        panel.setXPortBrowser(xportBrowser);
        panel.setSIMBrowser(simBrowser);
        // The stored values are cast directly, so a setting saved with another type fails here
        // with a ClassCastException.
        panel.setShowAsTree((Boolean)GlobalSettings.getValue(SECTION, GlobalSettings.ATTR_BROWSER_SHOW_AS_TREE, true));
        panel.setSortAfter((Integer)GlobalSettings.getValue(SECTION, GlobalSettings.ATTR_BROWSER_SORT_AFTER, BrowserPanel.SORT_AFTER_IP));
        panel.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                panelPropertyChange(evt);
            }
        });
        bettyBrowser.start();
        // The XPort browser reuses the Betty browser's interface list, read after the Betty
        // browser has started.
        xportBrowser.setInterfaceList(bettyBrowser.getInterfaceList());
        xportBrowser.start();
        if((Boolean)GlobalSettings.getValue(GlobalSettings.SECTION_SETTINGS, GlobalSettings.ATTR_SIM_BROWSER, true)) simBrowser.start();

        add(panel);
        // Width is the stored panel width plus 100 pixels, e.g. 300 with the default of 200; the
        // height is fixed at 600.
        setSize((Integer)GlobalSettings.getValue(SECTION, GlobalSettings.ATTR_BROWSER_WIDTH, 200) + 100, 600);
        // Closing does not end the frame on its own; the listener routes it to quit, which saves
        // the settings and exits.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                quit();
            }
        });
    }

    private void panelPropertyChange(PropertyChangeEvent evt)
    {
        // A close request from the panel quits the whole application; any other property with a
        // String value is read as a window type by property name and one or more hosts.
        if(BrowserPanel.propertyClose.equals(evt.getPropertyName())) quit();
        else if(evt.getNewValue() instanceof String)
        {
            // The value holds the device IPs, each followed by ';', or a single IP.
            for(String host : ((String)evt.getNewValue()).split(";"))
            {
                openWindow(evt.getPropertyName(), host);
            }
        }
    }

    /**
     * Opens the window of a WindowTypes key for one device: the Threshold Editor ("threshold") and
     * the UDP Metadata window ("udpmeta"). Requests for windows no file of this code defines are
     * left alone.
     */
    private void openWindow(String type, String host)
    {
        // Skips empty hosts, such as the middle piece of "a;;b"; String.split already drops
        // trailing empty pieces, so "a;b;" gives just a and b.
        if(host.isEmpty()) return;
        if(WindowTypes.TYPE_THRESHOLD_EDITOR.equals(type)) openThresholdEditor(host);
        else if(WindowTypes.TYPE_UDP_METADATA.equals(type)) openUdpMetadata(host);
    }

    /**
     * The SIP's AutoBadEditor under its menu bar, with the view last remembered; Save and Load write
     * and read a file the user picks, Remember Settings stores the view in [thresholdeditor].
     */
    static JFrame openThresholdEditor(String host)
    {
        final AutoBadEditor editor = new AutoBadEditor(new StateUpdate(host));
        final ThresholdEditorMenuBar menu = new ThresholdEditorMenuBar(host, editor, FlexMenuBar.INTERNAL_FRAME_TYPE_THRESHOLD);
        final JFrame frame = new JFrame(WindowNames.WINDOW_THRESHOLD_EDITOR + " - " + host);
        menu.observeGlobalSettings();
        // The remembered view is applied before the frame is shown, so the window opens in that
        // state.
        restoreThresholdEditorView(editor, menu);
        menu.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Menu commands arrive as property names and act on this window's own editor, menu
                // and frame.
                thresholdEditorCommand(evt.getPropertyName(), editor, menu, frame);
            }
        });
        // Runs after the frame is disposed, quitting the editor and then the menu.
        return showFrame(frame, menu, editor, new Runnable()
        {
            @Override
            public void run()
            {
                editor.quit();
                menu.quit();
            }
        });
    }

    private static void thresholdEditorCommand(String command, AutoBadEditor editor, ThresholdEditorMenuBar menu, JFrame frame)
    {
        boolean save = ThresholdEditorMenuBar.COMMAND_SAVE.equals(command);
        if(save || ThresholdEditorMenuBar.COMMAND_LOAD.equals(command))
        {
            TFCCFileChooser chooser = new TFCCFileChooser(GlobalSettings.ATTR_PATH_THRESHOLD_EDITOR);
            // Cancelling either dialog ends the command without touching the editor.
            if((save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame)) != TFCCFileChooser.APPROVE_OPTION) return;
            try
            {
                if(save) editor.save(chooser.getSelectedFile());
                else editor.load(chooser.getSelectedFile());
            }
            catch(IOException | NumberFormatException e)
            {
                // Read or write errors and bad numbers are shown to the user, titled with the
                // command, instead of escaping to the event thread.
                JOptionPane.showMessageDialog(frame, e.getMessage(), command, JOptionPane.ERROR_MESSAGE);
            }
        }
        else if(ThresholdEditorMenuBar.COMMAND_REMEMBER_SETTINGS.equals(command))
        {
            // Remember Settings copies the menu's five view choices into the section that
            // restoreThresholdEditorView reads for the next window.
            GlobalSettings.setValue(THRESHOLD_SECTION, GlobalSettings.ATTR_SHOW_BAR_GRAPH, menu.isShowBarGraphsSelected());
            GlobalSettings.setValue(THRESHOLD_SECTION, GlobalSettings.ATTR_SHOW_BAR_CHART, menu.isShowBarChartsSelected());
            GlobalSettings.setValue(THRESHOLD_SECTION, GlobalSettings.ATTR_SHOW_CHART_RANGE, menu.isShowChartRangeSelected());
            GlobalSettings.setValue(THRESHOLD_SECTION, GlobalSettings.ATTR_AUTOSCALE_CHART_RANGE, menu.isAutoScaleChartRangeSelected());
            GlobalSettings.setValue(THRESHOLD_SECTION, GlobalSettings.ATTR_BAR_CHART_PERIOD, menu.getBarChartRefreshRate());
        }
        else if(FlexMenuBar.actionExit.equals(command)) frame.dispose();
    }

    /** Puts the view stored in [thresholdeditor] on the editor and its menu. */
    private static void restoreThresholdEditorView(AutoBadEditor editor, ThresholdEditorMenuBar menu)
    {
        boolean graphs = (Boolean)GlobalSettings.getValue(THRESHOLD_SECTION, GlobalSettings.ATTR_SHOW_BAR_GRAPH, true);
        boolean charts = (Boolean)GlobalSettings.getValue(THRESHOLD_SECTION, GlobalSettings.ATTR_SHOW_BAR_CHART, true);
        boolean range = (Boolean)GlobalSettings.getValue(THRESHOLD_SECTION, GlobalSettings.ATTR_SHOW_CHART_RANGE, false);
        boolean autoscale = (Boolean)GlobalSettings.getValue(THRESHOLD_SECTION, GlobalSettings.ATTR_AUTOSCALE_CHART_RANGE, false);
        // The period defaults to the editor's current rate, so an unset value leaves the rate
        // unchanged.
        int period = (Integer)GlobalSettings.getValue(THRESHOLD_SECTION, GlobalSettings.ATTR_BAR_CHART_PERIOD, editor.getBarChartRefreshrate());
        // Each value goes to both the menu and the editor so the two agree.
        menu.setShowBarGraphs(graphs);
        editor.showBarGraphs(graphs);
        menu.setShowBarCharts(charts);
        editor.showBarCharts(charts);
        menu.setShowChartRange(range);
        editor.setShowChartRange(range);
        menu.setAutoScaleChartRange(autoscale);
        editor.setBarChartAutoScale(autoscale);
        menu.setBarChartRefreshRate(period);
        editor.setBarChartRefreshRate(period);
    }

    /** A UdpGraphPanel plotting the debug messages the device sends to the [udpdebug] port. */
    static JFrame openUdpMetadata(final String host)
    {
        // Each window gets its own decoder and graph; only the socket and receiver thread are
        // shared.
        final IpAssistDebugDecoder decoder = new IpAssistDebugDecoder();
        final UdpGraphPanel graph = new UdpGraphPanel();
        graph.setDataProvider(decoder);
        try
        {
            // The receiver starts before the window is registered; if the port can't be bound the
            // user sees the error, no frame opens and null is returned.
            startUdpReceiver();
        }
        catch(SocketException e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), WindowNames.WINDOW_UDPMETADATAVIEWER, JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // Runs on the event thread, as the receiver posts it through invokeLater; the graph is
        // redrawn only when the decoder accepts the packet.
        final Consumer<byte[]> window = new Consumer<byte[]>()
        {
            @Override
            public void accept(byte[] data)
            {
                if(decoder.decode(data)) graph.update();
            }
        };
        // Keyed by the host text as given, while the receiver looks up the sender's textual IP, so
        // a host given by name gets no packets. A second window for the same host replaces the
        // first in the map.
        UDP_WINDOWS.put(host, window);
        return showFrame(new JFrame(WindowNames.WINDOW_UDPMETADATAVIEWER + " - " + host), null, graph, new Runnable()
        {
            @Override
            public void run()
            {
                // Two-argument remove drops the entry only while it still belongs to this window,
                // so closing an older window for the same host leaves the newer one receiving.
                UDP_WINDOWS.remove(host, window);
            }
        });
    }

    /** Receives on the [udpdebug] port, once for all windows, and hands each message to the window of its sender. */
    private static synchronized void startUdpReceiver() throws SocketException
    {
        // With the method synchronized, concurrent first windows still create just one socket;
        // later calls return at once.
        if(udpSocket != null) return;
        // The port comes from the port value of the [udpdebug] section, 30750 when unset; a port
        // in use throws SocketException to the caller.
        final DatagramSocket socket = new DatagramSocket((Integer)GlobalSettings.getValue(UDP_SECTION, "port", 30750));
        // Assigned only after a successful bind, so after a failure udpSocket stays null and a
        // later window tries again.
        udpSocket = socket;
        Thread receiver = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(true)
                {
                    // A fresh 1500-byte buffer per datagram; DatagramSocket.receive cuts off
                    // anything longer.
                    DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                    try
                    {
                        socket.receive(packet);
                    }
                    catch(IOException e)
                    {
                        // Any receive error ends the thread for good; udpSocket is not reset, so
                        // no new receiver is started.
                        return;
                    }
                    final Consumer<byte[]> window = UDP_WINDOWS.get(packet.getAddress().getHostAddress());
                    // Copies just the received length, e.g. 200 of the 1500 bytes, so the consumer
                    // on the event thread gets its own array.
                    final byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    // Packets from senders without an open window are dropped.
                    if(window != null)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                window.accept(data);
                            }
                        });
                    }
                }
            }
        }, "UDP Metadata");
        // A daemon thread does not keep the JVM running on its own.
        receiver.setDaemon(true);
        receiver.start();
    }

    private static JFrame showFrame(JFrame frame, JMenuBar menu, JComponent content, final Runnable onClose)
    {
        // A null menu, as for UDP windows, leaves the frame without a menu bar.
        frame.setJMenuBar(menu);
        frame.add(content);
        frame.pack();
        // Disposing on close fires windowClosed, which is where onClose runs.
        frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                onClose.run();
            }
        });
        frame.setVisible(true);
        return frame;
    }

    /** Stores the panel settings and the XPort chassis assignments and saves the settings file. */
    void saveSettings()
    {
        // Chassis assignments go straight into the defaults map as a whole section, then the
        // settings file is written with the panel values.
        GlobalSettings.getDefaults().put(GlobalSettings.SECTION_CHASSIS_TO_XPORT, panel.getXPortChassisAssignments());
        GlobalSettings.setValue(SECTION, GlobalSettings.ATTR_BROWSER_SHOW_AS_TREE, panel.getShowAsTree());
        GlobalSettings.setValue(SECTION, GlobalSettings.ATTR_BROWSER_SORT_AFTER, panel.getSortAfter());
        GlobalSettings.saveSettings(GlobalSettings.FILENAME_SETTINGS);
    }

    private void quit()
    {
        // The panel settings are saved before panel.quit, while the panel still holds them, and
        // System.exit ends any remaining threads.
        tsx.intelleCal.data.IntelleCalMenuHandler.instance().quit();
        saveSettings();
        panel.quit();
        System.exit(0);
    }

    @Override
    public Window getWindow()
    {
        return this;
    }

    /** Entries "window@host" open that window for the device; other entries are LUT files. */
    @Override
    public void openWindows(List<String> windows)
    {
        for(String w : windows)
        {
            // Splits at the first '@' only; entries whose prefix is no known window type, such as
            // "lut.tlut@HOST", are skipped here.
            String[] typeAndHost = w.split("@", 2);
            if(typeAndHost.length == 2 && WindowTypes.WindowType.getWindowTypeForType(typeAndHost[0]) != null) openWindow(typeAndHost[0], typeAndHost[1]);
        }
    }

    /** Hands the "file@host" entries to the LUT uploader, which loads them on its own thread. */
    @Override
    public void uploadLuts(List<String> lutFiles)
    {
        new tsx.luts.LutUploader(lutFiles);
    }

    @Override
    public void openWindowsAndUploadLuts(List<String> data)
    {
        // An entry with a known window-type prefix is never uploaded, and one without is never
        // opened; a known type with no host does neither.
        openWindows(data);
        List<String> luts = new ArrayList<>();
        for(String d : data)
        {
            if(WindowTypes.WindowType.getWindowTypeForType(d.split("@", 2)[0]) == null) luts.add(d);
        }
        uploadLuts(luts);
    }

    /** The arguments -developer and -manufacturing switch on those modes. */
    public static void main(String[] args)
    {
        // Modes are set before the settings file is loaded.
        for(String arg : args)
        {
            if("-developer".equals(arg)) GlobalSettings.setDeveloperMode(true);
            else if("-manufacturing".equals(arg)) GlobalSettings.setManufacturingMode(true);
        }
        // Loaded on the main thread before the frame exists, because the constructor reads browser
        // and panel values from it.
        GlobalSettings.loadSettings(GlobalSettings.FILENAME_SETTINGS);
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The frame and its Swing components are built on the event dispatch thread.
                new TB2_Browser().setVisible(true);
            }
        });
    }
}
