package tsx.luts;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.Timestamp;
import com.j3d.gui.components.DualProgressBar;
import com.j3d.gui.components.DualProgressBarDisplayable;
import com.j3d.gui.components.ProgressBarDisplayableDefs;
import com.j3d.gui.components.StdOutProgressDisplayer;
import com.j3d.gui.image.Bicon;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxData;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

/**
 * Uploads Luts to one or multiple SPCs - parses the parameters sent by options/commandline
 * and then performs the upload for each host.
 */
public class LutUploader implements ProgressBarDisplayableDefs {

    private boolean runCompletelyHeadless = false;
    private static final CmdLineOptions options = new CmdLineOptionsLutLoad();
    private static final String appName = "Lut Uploader";
    private final SplashScreen splash;
    private Graphics2D graphics;
    /**
     * Flag if current task is still running; each file gets its own, which its load listener clears
     */
    private AtomicBoolean notDone = new AtomicBoolean(true);
    /**
     * Monitors progress of upload - maximum upload-step
     */
    private volatile int uploadStepCount = 0;
    /**
     * Monitors progress of upload - current top level progress
     */
    private volatile int uploadStepCurrent = 0;
    /**
     * Exit code if upload ends due to an error - is 0 if everything is okay.
     */
    private volatile int exitCode = 0;

    /**
     * Starts Lut upload.
     *
     * @param splash the initial splash screen as a graphical effect
     * @param args strings with options which allow proper uploading as well
     * as information for the user
     */
    public LutUploader(SplashScreen splash, String[] args) {
        this.splash = splash;
        updateSplash(null);
        init(args);
    }

    /**
     * Starts Lut uploader with the arguments provided by the list.
     *
     * @param args a list of several configuration options
     */
    public LutUploader(List<String> args) {
        this.splash = null;
        init(args);
    }

    /**
     * Draws this Application's name on top
     *
     * @param g {@link Graphics2D}
     * @param centerX - center of the splash screen (horizontal)
     * @param y - drawing position (vertical)
     */
    private void drawAppName(Graphics2D g, int centerX, int y) {
        Rectangle2D appbounds = g.getFontMetrics().getStringBounds(appName, g);
        g.drawString(appName, centerX - (int) appbounds.getCenterX(), y);
    }

    /**
     * draws this Application's version number
     *
     * @param g {@link Graphics2D}
     * @param centerX - center of the splash screen (horizontal)
     * @param y - drawing position (vertical)
     * @return new y position for drawing
     */
    private int drawVersion(Graphics2D g, int centerX, int y) {
        Rectangle2D verbounds = g.getFontMetrics().getStringBounds(VersionInfoLutUploader.versionNumber + "", g);
        // Moves below the app name by the text height plus 2 px.
        y = y + (int) verbounds.getHeight() + 2;
        g.drawString(VersionInfoLutUploader.versionNumber + "", centerX - (int) verbounds.getCenterX(), y);
        return y;
    }

    /**
     * <p>provides the ability to draw additional info strings at the end of the splash screen.</p>
     * <p>Several lines can be drawn by separating them with ;</p>
     *
     * @param g {@link Graphics2D}
     * @param centerX - center of the splash screen (horizontal)
     * @param y - drawing position (vertical)
     * @param maxHeight - maximum height the info section is allowed to occupy
     * @param info - string to draw on the splash screen - if it contains ; a multi-line
     * info is drawn based on maximum available height
     * @return new y position for the next drawing steps
     */
    private int drawInfo(Graphics2D g, int centerX, int y, int maxHeight, String info) {
        if (info == null) {
            return y;
        }

        // is it multiline?
        String[] split = info.split(";");
        if (split.length != 1) {
            int lineHeight = g.getFontMetrics().getHeight();
            // Lines that still fit below y. Example: height 300, y 170 and line height 13 give
            // (300 - 170 + 5) / 13 = 10, and any extra lines are dropped.
            int maxLines = (maxHeight - y + 5) / lineHeight;

            y = y + 3;
            for (String s : split) {
                if (maxLines < 1) {
                    return y;
                }
                Rectangle2D verbounds = g.getFontMetrics().getStringBounds(s, g);
                y = y + (int) verbounds.getHeight();
                g.drawString(s, centerX - (int) verbounds.getCenterX(), y);
                maxLines--;
            }
        } else {
            // A single line is placed two text heights below the version line.
            Rectangle2D verbounds = g.getFontMetrics().getStringBounds(info, g);
            y = y + (int) verbounds.getHeight() * 2;
            g.drawString(info, centerX - (int) verbounds.getCenterX(), y);
        }
        return y;
    }

    /**
     * This method clears the image and repaints it with some text.
     * info can be used to draw some status info on the splash screen.
     *
     * @param info status info to draw, may be null
     */
    private void updateSplash(String info) {
        if (splash != null) {
            // Created once and reused for every splash update.
            if (graphics == null) {
                graphics = splash.createGraphics();
            }

            Rectangle bounds = splash.getBounds();

            // Erases the previous text so that updates do not draw over each other.
            graphics.setComposite(AlphaComposite.Clear);
            graphics.fillRect(0, 0, bounds.width, bounds.height);

            // Switches back to normal painting so the text below is drawn rather than cleared.
            graphics.setPaintMode();

            // Drawing starts at the vertical center and moves down.
            int y = splash.getSize().height / 2;
            int centerX = splash.getSize().width / 2;

            graphics.setColor(Color.WHITE);
            graphics.setFont(new Font("Dialog", Font.BOLD, 10));
            drawAppName(graphics, centerX, y);

            graphics.setColor(Color.WHITE.darker());
            graphics.setFont(new Font("Dialog", Font.PLAIN, 10));
            y = drawVersion(graphics, centerX, y);

            graphics.setColor(Color.WHITE);
            graphics.setFont(new Font("Dialog", Font.BOLD, 10));
            y = drawInfo(graphics, centerX, y, splash.getSize().height, info);
            splash.update();
        }
    }

    /**
     * parses options and returns a list of uploads (files to upload grouped per
     * host).
     *
     * @return a list of UploadTask
     */
    private List<UploadTask> findUploads() {
        //find the uploads grouped by Sips
        ArrayList<UploadTask> ups = new ArrayList<>();
        for (String step : options.lut) {
            // Each lut option is expected as "file@host". An entry without '@' makes split[1]
            // throw ArrayIndexOutOfBoundsException.
            String[] split = step.split("@");
            String file = split[0];
            String host = split[1];
            //look if this already exists
            UploadTask tmp = new UploadTask(host);
            // contains/indexOf use UploadTask.equals, so hosts are grouped ignoring case. File
            // order is kept, and a repeated file is uploaded twice.
            if (ups.contains(tmp)) {
                ups.get(ups.indexOf(tmp)).files.add(file);
            } else {
                tmp.files.add(file);
                ups.add(tmp);
            }
        }
        return ups;
    }

    /**
     * Maps the file extension, ignoring case, to a Lut. Returns null for any other extension, and
     * the caller treats that as an unknown Lut.
     */
    private Lut determineLutType(String extension) {
        //create the correct lut
        if ("tlut".equalsIgnoreCase(extension)) { //tracking lut
            return new LutTracking(true);
        } else if ("mzlut".equalsIgnoreCase(extension)) { //zoom lut
            return new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        } else if ("milut".equalsIgnoreCase(extension)) { //iris lut
            return new LutTwoWay(true, true, TsxData.MotorEnum.Iris);
        } else if ("mflut".equalsIgnoreCase(extension)) { //focus lut
            return new LutTwoWay(true, true, TsxData.MotorEnum.Focus);
        } else if ("flut".equalsIgnoreCase(extension)) { //flatness lut
            return new LutFlatness(true);
        } else { //unknown lut
            return null;
        }
    }

    /**
     * Uploads the Luts of one task to one SPC (client) - an upload text is written to
     * monitor the progress while uploading.
     *
     * @param upload contains a single upload to do
     * @return a possibly empty list of errors occurred
     */
    private List<String> doUpload(UploadTask upload, DualProgressBarDisplayable bar, int taskId) {
        // Ids for the two bar lines, e.g. taskId 2 gives "2.0" (host level) and "2.1" (file
        // level). Each message is prefixed as "2.0::text".
        String tid = String.valueOf(taskId) + ".0";
        String tidsub = String.valueOf(taskId) + ".1";
        bar.setProgress(Message.SeverityEnum.Info, uploadStepCurrent, tid + "::" + "Connecting to Sip " + upload.host + " ...", Message.SeverityEnum.Info, 0, tidsub + "::" + "Pending... ");

        TsxInfoCollection info = new TsxInfoCollection(upload.host, RigVersionEnum.TS2N.getName(), "unknown", null, new StateUpdate(upload.host));
        info.getSipComm().startStateUpdate();
        List<String> errors = new ArrayList<>();
        //wait for connection to state update port

        try {
            // Fixed 2 s pause to give the state-update connection time to open before isConnected
            // is checked.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            System.err.println("LutUploader interrupted while waiting for StateUpdate");
        }
        try {
            if (!info.getSipComm().isConnected()) {
                bar.setProgress(Message.SeverityEnum.Error, uploadStepCurrent, tid + "::" + "Could not connect to Sip " + upload.host, Message.SeverityEnum.Error, 0, tidsub + "::" + "No upload");
                errors.add("Could not connect to Sip @ " + upload.host + " - no upload");
            } else {
                //now get spc information
                bar.setProgress(Message.SeverityEnum.Info, uploadStepCurrent, tid + "::" + "Connecting to Spc ...");
                //connect and try 5 times (2s waiting in between)
                info.connectAndGetAllParams(null);
                info.updateChainAndInpProcParams(null);
                // Up to 5 extra checks 2 s apart, so at most about 10 s more before the Spc counts
                // as unreachable.
                for (int i = 5; !info.isConnected() && i > 0; --i) {
                    Thread.sleep(2000);
                }
                if (!info.isConnected()) {
                    bar.setProgress(Message.SeverityEnum.Error, uploadStepCurrent, tid + "::" + "Could not connect to Spc " + upload.host, Message.SeverityEnum.Error, 0, tidsub + "::" + "No upload");
                    errors.add("Could not connect to Spc @ " + upload.host + " - no upload");
                }
            }
        } catch (InterruptedException ex) {
            System.err.println("LutUploader interrupted while waiting for connection");
        } catch (Exception e) {
            bar.setProgress(Message.SeverityEnum.Error, uploadStepCurrent, tid + "::" + "Could not connect to Spc @" + upload.host, Message.SeverityEnum.Error, 0, tidsub + "::" + "No upload");
            errors.add("Could not connect to Spc @ " + upload.host + " - no upload");
        } finally {
            // Any connection failure closes both connections, sets the Error exit code and ends
            // this host here. An interrupt adds no error, so the upload still goes ahead.
            if (!errors.isEmpty()) {
                info.getSipComm().quit();
                try {
                    info.quit();
                } catch (Throwable e) {
                }
                //set exit
                exitCode = Message.SeverityEnum.Error.code();
                return errors;
            }
        }

        //create sync object for state update
        Object sync = new Object();

        //now upload
        Iterator<String> files = upload.files.iterator();
        while (files.hasNext()) {
            boolean uploadStepSuccess = true;
            // A new flag for every file. The load listener clears this file's flag when its worker
            // finishes, so a late listener of an earlier file leaves it alone; the retry and
            // timeout paths below also read and change it.
            notDone = new AtomicBoolean(true);
            String file = files.next();
            Lut lut = determineLutType(FlexCCUtilities.getExtension(file));
            //check if we're in trouble if this is null
            if (lut == null) {
                //null lut
                if (runCompletelyHeadless || options.ignoreErrors || showUnknownLutError(file)) {
                    bar.setProgress(Message.SeverityEnum.Warning, uploadStepCurrent, tid + "::" + "Unknown Lut: " + file, Message.SeverityEnum.Warning, 0, tidsub + "::" + "Skipping");
                    errors.add("Unknown Lut: " + file);
                    exitCode = Message.SeverityEnum.Warning.code();
                    continue;
                } else {
                    // Cancel on the unknown-type prompt clears the flag, so the upload loop below
                    // is skipped. The file is dropped without an error entry or an exit code
                    // change.
                    notDone.set(false);
                }
            }
            //use the sync object to run the uploads one after another
            while (notDone.get()) {
                try {
                    bar.setProgress(Message.SeverityEnum.Info, uploadStepCurrent, tid + "::" + lut.getUploadText(), Message.SeverityEnum.Info, 0, tidsub + "::" + "Reading " + lut.getUploadText() + "...");
                    lut.loadFile(file, splash != null);
                    //delay a bit
                    synchronized (sync) {
                        // Pause of up to 1 s between reading the file and starting the upload.
                        // notDone is still set and no listener is registered yet, so nothing
                        // shortens this wait on purpose.
                        sync.wait(1000);
                    }
                    try {
                    bar.setSubProgress(Message.SeverityEnum.Info, 0, tidsub + "::" + "Initializing " + lut.getUploadText() + " upload...");
                    //the lut will send a message as soon as the upload is ready!
                        lut.loadToRig(info, getLoadListener(sync), getProgressListener(bar, tidsub), options.ignoreErrors);
                        //wait until the load listener reports completion, with a timeout of 10 seconds
                        while (notDone.get()) {
                            synchronized (sync) {
                                // Waits at most 10 s per round. The load listener clears notDone
                                // and calls notifyAll under this same monitor, so an early wake-up
                                // is decided by re-checking the flag, not by how long the wait
                                // took.
                                sync.wait(10000L);
                                if (notDone.get()) {
                                    if (!runCompletelyHeadless && !options.ignoreErrors) {
                                        if (showTimeoutError(lut.getUploadText())) {
                                            // Continue on the timeout prompt re-enters the inner
                                            // loop for another 10 s wait. The worker keeps running
                                            // meanwhile.
                                            continue;
                                        }
                                        // Cancel on the timeout prompt stops waiting without
                                        // adding an error entry. Only the exit code records it.
                                        notDone.set(false);
                                        exitCode = Message.SeverityEnum.Warning.code();
                                        uploadStepSuccess = false;
                                    } else {
                                        bar.setProgress(Message.SeverityEnum.Warning, uploadStepCurrent, tid + "::" + "Skipping " + lut.getUploadText(), Message.SeverityEnum.Warning, 0, tidsub + "::" + "Lengthy operation leads " + " to cancel");
                                        errors.add("Lengthy operation leads to cancel: " + file);
                                        notDone.set(false);
                                        uploadStepSuccess = false;
                                        exitCode = Message.SeverityEnum.Warning.code();
                                    }
                                }
                            }
                        }
                    //show top level finished
                        if (uploadStepSuccess) {
                            // Only successful files advance the top-level bar, so skipped or
                            // failed files leave it short of uploadStepCount.
                            uploadStepCurrent++;
                            bar.setProgress(Message.SeverityEnum.Info, uploadStepCurrent, tid + "::" + lut.getUploadText(), Message.SeverityEnum.Info, 100, tidsub + "::" + "Done");
                        }
                    } catch (Exception ex) {
                        bar.setProgress(Message.SeverityEnum.Warning, uploadStepCurrent, tid + "::" + "Skipping " + lut.getUploadText(), Message.SeverityEnum.Warning, 0, tidsub + "::" + ex.getMessage() + " leads to cancel");
                        errors.add(ex.getMessage() + " for file " + file);
                        exitCode = Message.SeverityEnum.Warning.code();
                        notDone.set(false);
                    } catch (Throwable e) {
                        errors.add(e.getMessage() + " for file " + file);
                        if (runCompletelyHeadless || options.ignoreErrors) {
                            //simply cancel
                            notDone.set(false);
                        } else {
                            // Retry returns true, which keeps notDone set, so the outer loop reads
                            // and uploads the same file again from the start. Continue moves on to
                            // the next file.
                            notDone.set(showUploadError(e.getMessage(), file, lut.getUploadText()));
                        }
                        if (!notDone.get()) {
                            //show we've skipped
                            bar.setProgress(Message.SeverityEnum.Warning, uploadStepCurrent, tid + "::" + "Skipping " + lut.getUploadText(), Message.SeverityEnum.Warning, 0, tidsub + "::" + e.getMessage() + " leads to cancel");
                            exitCode = Message.SeverityEnum.Warning.code();
                        }
                    }
                } catch (Throwable e) {
                    errors.add(e.getMessage() + " for file " + file);
                    if (runCompletelyHeadless || options.ignoreErrors) {
                        notDone.set(false);
                    } else {
                        // Same retry rule for failures while reading the file, before the upload
                        // itself has started.
                        notDone.set(showUploadError(e.getMessage(), file, lut.getUploadText()));
                    }
                    if (!notDone.get()) {
                        //show we've skipped
                        bar.setProgress(Message.SeverityEnum.Warning, uploadStepCurrent, tid + "::" + "Skipping " + lut.getUploadText(), Message.SeverityEnum.Warning, 0, tidsub + "::" + e.getMessage() + " leads to cancel");
                        exitCode = Message.SeverityEnum.Warning.code();
                    }
                }
            }
        }

        //disconnect and quit
        try {
            info.getSipComm().quit();
            info.quit();
        } catch (Throwable ex) {
            //do nothing
        }
        return errors;
    }

    /**
     * Determines the maximum amount of upload steps
     *
     * @return the total number of uploads to perform
     */
    private int determineUploadStepCount(List<UploadTask> taskList) {
        int count = 0;
        for (UploadTask upload : taskList) {
            count += upload.files.size();
        }
        return count;
    }

    /**
     * Tries to load the files defined in options with respect to their extension onto the SPCs defined in options. A
     * progress dialog shows the current state of the upload.
     *
     * @return a possibly empty list with containing uploads which were not performed.
     */
    public List<String> upload() {
        List<UploadTask> uploads = findUploads();
        // Total number of files over all hosts, used as the bar maximum. Example: two hosts with 3
        // and 2 files give 5.
        uploadStepCount = determineUploadStepCount(uploads);
        Iterator<UploadTask> taskIterator = uploads.iterator();
        List<String> errors = new ArrayList<>();

        DualProgressBarDisplayable bar = createProgBar();
        bar.setMinimum(0);
        bar.setMaximum(uploadStepCount);

        final JDialog dlg = createDialog(bar);
        if (dlg != null) {
            //will only happen if non headless
            dlg.setTitle(appName);
        }
        int taskId = 1;
        while (taskIterator.hasNext()) {
            if (runCompletelyHeadless) {
                errors.addAll(doUpload(taskIterator.next(), bar, taskId));
            } else {
                // The dialog is modal and setVisible(true) blocks, so it is shown on its own
                // thread. Otherwise this loop would stop until the dialog closed. The splash is
                // closed first so it does not cover the dialog.
                if (!dlg.isVisible()) {
                    Thread dlgThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (splash != null) {
                                splash.close();
                            }
                            Gui.centerOnScreen(dlg);
                            dlg.setVisible(true);
                        }
                    });
                    dlgThread.start();
                } else {
                    dlg.toFront();
                }
                errors.addAll(doUpload(taskIterator.next(), bar, taskId));
            }
            ++taskId;
        }

        if (dlg != null) {
            // Hiding the modal dialog releases the thread still blocked in setVisible(true).
            dlg.setVisible(false);
            dlg.dispose();
        }
        return errors;
    }

    /**
     * A Listener to fire a notification if the Spc-Load task finished either due to error or not.
     *
     * @param sync the object to obtain the MonitorLock on and to notify
     * @return a {@link PropertyChangeListener listener}
     */
    private PropertyChangeListener getLoadListener(final Object sync) {
        final AtomicBoolean fileNotDone = notDone;
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                //see if the task was end (done) by error or natural death; only the DONE event counts, since
                //the worker may already be done when its late STARTED event arrives
                if ("state".equalsIgnoreCase(evt.getPropertyName()) && SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                    //now we can do the next Lut; a file that already ended, e.g. by timeout, is not woken again
                    synchronized (sync) {
                        if (fileNotDone.getAndSet(false)) {
                            sync.notifyAll();
                        }
                    }
                }
            }
        };
    }

    private PropertyChangeListener getProgressListener(final DualProgressBarDisplayable bar, final String tidsub) {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                SpcLoadSwingWorker worker = (SpcLoadSwingWorker) evt.getSource();
                if ("progress".equalsIgnoreCase(evt.getPropertyName())) {
                    bar.setSubProgress(Message.SeverityEnum.Info, worker.getProgress(), tidsub + "::" + worker.getMessage());
                } else if ("error".equalsIgnoreCase(evt.getPropertyName())) {
                    // Error events only appear on the sub bar as a warning. They do not stop the
                    // upload by themselves.
                    bar.setSubProgress(Message.SeverityEnum.Warning, worker.getProgress(), tidsub + "::" + evt.getNewValue());
                }
            }
        };
    }

    private boolean showTimeoutError(String text) {
        if (runCompletelyHeadless || options.ignoreErrors) {
            return true;
        } else {
            // Option 0 is Continue. Headless or ignoreErrors always answers Continue.
            if (0 == JOptionPane.showOptionDialog(null, "<html><b>Detected long inactivity while uploading " + text + "</b><br><br>"
                    + "<blockquote><b>Continue:</b><blockquote>will cause another"
                    + " waiting period of 10 seconds</blockquote>"
                    + "<b>Cancel:</b><blockquote>will ignore all current"
                    + " messages and/or other input requests</blockquote></blockquote></html>", "Lengthy operation... ",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{"Continue", "Cancel"}, "Continue")) {
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean showUploadError(String errMsg, String filename, String uploadtxt) {
        if (runCompletelyHeadless || options.ignoreErrors) {
            return false;
        } else {
            // Option 0 is Retry, which returns true. Headless or ignoreErrors always answers
            // false, so the file is skipped.
            if (0 == JOptionPane.showOptionDialog(null, "<html>" + errMsg + "<br><br>File: " + filename + "<br><br></html>", "Upload error for " + uploadtxt,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{"Retry", "Continue"}, "Retry")) {
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean showUnknownLutError(String filename) {
        if (runCompletelyHeadless || options.ignoreErrors) {
            return true;
        } else {
            // Option 0 is Continue. Both answers lead to the file being skipped, but only Continue
            // records a warning.
            if (0 == JOptionPane.showOptionDialog(null, "Unknown Lut type", "File: " + filename,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{"Continue", "Cancel"}, "Continue")) {
                return true;
            } else {
                return false;
            }
        }
    }

    //creates the modal progress dialog, or null if headless
    private JDialog createDialog(DualProgressBarDisplayable bar) {
        if (runCompletelyHeadless) {
            return null;
        }
        JDialog dlg;
        if (bar instanceof JComponent) {
            dlg = new JDialog();
            // The user cannot close the progress dialog while an upload is running.
            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dlg.setIconImage(Bicon.Window_ControlCenter.getIcon().getImage());
            // Modal, which is why upload() opens it from a separate thread.
            dlg.setModal(true);
            dlg.setContentPane((JComponent) bar);
            dlg.setSize(new Dimension(500, 60));
        } else {
            dlg = null;
        }
        return dlg;
    }

    //initialized DualProgressBar
    private DualProgressBarDisplayable createProgBar() {
        DualProgressBarDisplayable displayer = null;
        if (this.runCompletelyHeadless) {
            displayer = new StdOutProgressDisplayer(System.out);
        } else {
            DualProgressBar progressBar = new DualProgressBar();
            progressBar.setStringPainted(true);
            progressBar.setPreferredSize(new Dimension(350, 20));
            displayer = progressBar;
        }
        return displayer;
    }

    private void init(String[] args) {
        boolean ask = true;
        List<String> errors = new ArrayList<>();

        while (ask) {
            try {
                options.parseCommandline(args);
            } catch (Throwable ex) {
                errors.add(ex.getMessage());
            }
            // Headless mode forces ignoreErrors, so every prompt below is bypassed and its
            // headless default is used.
            runCompletelyHeadless = options.runHeadless;
            if (runCompletelyHeadless) {
                options.ignoreErrors = true;
                //close splash if present
                if (this.splash != null) {
                    this.splash.close();
                }
            }

            // Repeats until at least one lut entry is parsed. In interactive mode each round
            // parses the text typed into the options dialog.
            if (options.lut != null && !options.lut.isEmpty()) {
                ask = false;
            } else {
                if (!options.ignoreErrors) {
                    if (!options.runHeadless) {
                        args = showOptionsDialog(options.printLocalUsage());
                    } else {
                        ask = false;
                    }
                }

                // Exits when running headless, when errors are ignored, or when the user typed
                // nothing. The exit code is 0 only if no parse error was collected.
                if (options.runHeadless || options.ignoreErrors || (args == null || args.length == 0)) {
                    System.err.println("Lut Uploader: could not find options -> exiting after usage hints");
                    options.printUsage(System.err);
                    if (errors.isEmpty()) {
                        System.exit(0);
                    } else {
                        writeErrorLog(errors);
                        System.exit(Message.SeverityEnum.Error.code());
                    }
                }
            }
        }
        //upload
        errors.addAll(upload());
        // exitCode holds the severity of the last problem recorded, so a later warning replaces an
        // earlier error code.
        if (errors.isEmpty()) {
            System.exit(0);
        } else {
            writeErrorLog(errors);
            System.exit(exitCode);
        }
    }

    public static void main(final String[] args) {
        Thread start = new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole run, including System.exit, happens on this thread rather than the
                // main thread.
                new LutUploader(GraphicsEnvironment.isHeadless() ? null : SplashScreen.getSplashScreen(), args);
            }
        });
        start.start();
    }
    // ##################################################### ERROR-HANDLING FOR MAIN ###############################################

    private void writeErrorLog(List<String> errors) {
        String date = Timestamp.getCurrentF();
        // Punctuation and whitespace become '_', then ".txt" is added. Example: "logs/run 1"
        // becomes "logs_run_1.txt" in the working directory.
        String fileName = options.logFile != null ? options.logFile : "LutUpload_ErrorLog_" + date;
        fileName = fileName.replaceAll("\\p{Punct}|\\s", "_");
        File file = new File(fileName.concat(".txt"));
        if (!file.exists()) {
            // mkdirs creates a directory with the log name, which the block below deletes and
            // replaces with an empty file.
            file.mkdirs();
        }
        FileWriter fileWriter = null;
        BufferedWriter writer = null;

        try {
            if (file.isDirectory()) {
                file.delete();
                file.createNewFile();
            }
            // Opens in append mode, so each run adds a new dated entry to an existing log.
            fileWriter = new FileWriter(file, true);
            writer = new BufferedWriter(fileWriter);

            writer.newLine();
            writer.write("----------------------- " + date + " -------------------------------");
            writer.newLine();
            writer.newLine();

            for (String err : errors) {
                writer.write(err);
                writer.newLine();
            }

            writer.newLine();
            writer.write("-------------end of log entry @ " + date + " -----------------------");
            writer.newLine();
            writer.newLine();
            writer.newLine();

        } catch (Exception e) {
            //cant do anything
            System.err.println("Error while trying to write to " + file.getName() + "."
                    + "\nCause: " + String.valueOf(e.getCause())
                    + "\nMessage: " + e.getMessage());
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
                System.err.println("Wrote error log to: " + file.getAbsolutePath());
            } catch (IOException e) {
                System.err.println("IOException while trying to close streams in LutUploader.writeErrorLog."
                        + "\nCause: " + String.valueOf(e.getCause())
                        + "\nMessage: " + e.getMessage());
            }
        }
    }

    private class UploadTask {

        public String host = "";
        public final List<String> files = new ArrayList<>();

        public UploadTask(String host) {
            this.host = host;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            // A plain String is also compared to the host, ignoring case.
            if (o instanceof String) {
                return host.equalsIgnoreCase((String) o);
            } else if (o instanceof UploadTask) {
                return host.equalsIgnoreCase(((UploadTask) o).host);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int hash = 5;
            // Uses the host's exact case, while equals ignores case.
            hash = 73 * hash + (this.host != null ? this.host.hashCode() : 0);
            return hash;
        }
    }

    private void init(List<String> args) {
        // options is static and shared by all instances. This path sets only the lut list and
        // ignoreErrors, and leaves headless mode off, so prompts are still shown.
        options.lut = args;
        options.ignoreErrors = false;

        // run the upload on its own thread so the caller is not blocked
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned error list is discarded, and this path never calls System.exit.
                upload();
            }
        }, "LutUploadTask");
        uploadThread.start();
    }

    // ############################## HELP DIALOG METHOD ######################//

    private static String[] showOptionsDialog(String help) {
        if (options.runHeadless) {
            return null;
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));
        panel.setSize(400, 150);

        JLabel helpLabel = new JLabel(help);
        panel.add(helpLabel, BorderLayout.NORTH);

        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BorderLayout(10, 0));
        JLabel inputLabel = new JLabel("Enter options here:");
        JTextField inputField = new JTextField();
        inputPanel.add(inputLabel, BorderLayout.WEST);
        inputPanel.add(inputField, BorderLayout.CENTER);

        panel.add(inputPanel, BorderLayout.CENTER);

        final Image icon = Bicon.Window_ControlCenter.getIcon().getImage();

        JOptionPane.showMessageDialog(new JFrame() {
            {
                setIconImage(icon);
            }
        }, panel, "Options?", JOptionPane.PLAIN_MESSAGE);

        String userTxt = inputField.getText();
        if (userTxt == null || userTxt.isEmpty()) {
            return null;
        }
        // Split on single spaces. Consecutive spaces produce empty arguments.
        return userTxt.split(" ");
    }
}
