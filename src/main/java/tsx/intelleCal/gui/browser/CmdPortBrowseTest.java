/*
 * Shows the devices CmdPortBrowser lists as rows and keeps them current. A Swing timer reruns
 * refresh every two seconds, and refresh matches rows to devices. Closing the window runs quit,
 * which stops the timer, quits every row and clears the browser instance held by
 * IntelleCalMenuHandler.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import tsx.intelleCal.data.IntelleCalMenuHandler;

/**
 * Lists the IntelleCal PCs (cmdPort devices) that answer discovery, one CmdPortBrowseRow each,
 * and follows the list as devices come and go.
 */
public class CmdPortBrowseTest extends JFrame {
    private static final int RefreshMillis = 2000;

    private final JPanel rowPanel = new JPanel();
    private final List<CmdPortBrowseRow> rows = new ArrayList<>();
    /**
     * A Swing timer fires on the event thread, so refresh can change the panel directly.
     */
    private final Timer refreshTimer = new Timer(RefreshMillis, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            refresh();
        }
    });

    public CmdPortBrowseTest(Window parent) {
        super("IntelleCal Browser");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.Y_AXIS));
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(rowPanel, BorderLayout.NORTH);
        getContentPane().add(new CmdPortBrowseHeader(), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(listPanel), BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // DISPOSE_ON_CLOSE makes closing the window fire windowClosed, which is what
                // reaches quit.
                quit();
            }
        });
        // The first refresh fills the list before the window shows; the timer starts only
        // afterwards.
        refresh();
        setSize(560, 300);
        setLocationRelativeTo(parent);
        setVisible(true);
        refreshTimer.start();
    }

    /** Adds rows for new devices, drops (and quits) rows of gone ones and sorts the rest. */
    private void refresh() {
        // Works on a copy so that matched rows can remove their descriptors from it; the
        // descriptors left over are the new devices.
        List<CmdPortDeviceDescriptor> devices = new ArrayList<>(CmdPortBrowser.getInstance().getDeviceList());
        List<CmdPortBrowseRow> gone = new ArrayList<>();
        for (CmdPortBrowseRow row : rows) {
            // remove matches the descriptor by equals; a row whose device is no longer listed is
            // quit and collected for removal.
            if (devices.remove(row.getDescriptor()))
                continue;
            row.quit();
            gone.add(row);
        }
        rows.removeAll(gone);
        for (CmdPortDeviceDescriptor d : devices)
            rows.add(new CmdPortBrowseRow(0, d));
        // Rows are numbered from 1 in sorted order, so their numbers shift as devices come and go.
        Collections.sort(rows);
        rowPanel.removeAll();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setRowIndex(i + 1);
            rowPanel.add(rows.get(i));
        }
        // revalidate lays out the replaced rows, and repaint clears what removed rows drew.
        rowPanel.revalidate();
        rowPanel.repaint();
    }

    private void quit() {
        refreshTimer.stop();
        for (CmdPortBrowseRow row : rows)
            row.quit();
        rows.clear();
        IntelleCalMenuHandler.instance().setCmdPortBrowserInstance(null);
    }
}
