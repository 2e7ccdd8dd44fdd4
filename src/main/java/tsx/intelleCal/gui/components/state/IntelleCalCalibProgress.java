/*
 * Shows calibration progress on a bar scaled 0–1000, next to an LED label that blinks while a
 * calibration runs. propertyChange takes the watched Progress value and the Activity value and
 * drives the bar and the blinking thread. setSetupState writes setup-step progress into the same
 * bar. The GUI and the blinking thread share the activity flag, the elapsed-time counter and the
 * expected duration.
 */
package tsx.intelleCal.gui.components.state;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Ticon;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.ToolTipManager;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;

public class IntelleCalCalibProgress extends IntelleCalComponent {

    /**
     * Progress is the only key returned as known and watched. Activity is handled in
     * propertyChange but is not watched here.
     */
    private final static String Progress = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalProgress.key();
    private final static String Activity = CmdPortKnownCmdKeysIntelleCal.PnExpectedDuration.key();                                
    
    /**
     * Length in milliseconds of the dark phase of one blink. The green phase lasts twice as long,
     * so one loop pass waits about 600 ms.
     */
    private final static int blinkTime = 200;
    /**
     * Counter that the blinking thread advances by 600 per check once activity is false. It is
     * reset before each start.
     */
    private final AtomicLong currentTime = new AtomicLong(0);
    /**
     * True while a calibration is reported active. Cleared by stopActivity and read by the
     * blinking loop.
     */
    private final AtomicBoolean activity = new AtomicBoolean(false);
    private volatile boolean restart = false;
    /**
     * Holds milliseconds once setExpectedDuration has run, for example 5 becomes 5000. The
     * blinking thread reads it.
     */
    private int expectedDuration = 10;
    private Thread activityThread;
    private Runnable activityRunnable;
    
    private JLabel activityLabel;
    private JProgressBar progressBar;

    /**
     * Creates new form IntelleCalCalibProgress
     */
    public IntelleCalCalibProgress() {
        super(IntelleCalComponentMode.Label, null, "Progress",null);
        // initComponents must run first, because init uses activityLabel, which it creates.
        this.initComponents();
        this.init();
    }
    
    private void init(){
        this.activityLabel.setVisible(false);
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        List<String> tmp = new ArrayList<>();
        tmp.add(Progress);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        this.sendCmd(CmdPortCmdType.WatchAddParam, Progress, null);
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
        this.sendCmd(CmdPortCmdType.WatchDelete, Progress, null);
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
    }

    @Override
    protected void applyOperatorMode(boolean inOpMode) {
    }

    @Override
    public void applyLock(String lockName) {
    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
    }

    @Override
    public void enableInnerComps(boolean enable) {
    }

    @Override
    public void enableComponent(boolean enable) {
    }

    @Override
    public void applyDisconnect() {
        // Force-stops the blinking and clears the bar.
        this.stopActivity(true);
        this.progressBar.setValue(0);
        this.restart = true;
    }
    
    /**
     * Builds the tooltip text on demand. It reports a calibration whenever a blinking thread
     * object exists.
     */
    private String createActivityTooltip(){
        String s = "";
        if(this.activityThread != null){
            s = "Calibration in progress";
        }else{
            s = "No Calibration";
        }
        return s;
    }
    
    /**
     * The value is in seconds. Below 2 only stops the blinking. Otherwise, if the new duration in
     * ms differs or nothing is active, the thread restarts; for example 3 becomes 3000.
     */
    private void setExpectedDuration(int exDur){
        if(exDur < 2){
            this.stopActivity(true);
            return;
        }
        if(exDur * 1000 != this.expectedDuration || !this.activity.get()){
            this.expectedDuration = exDur * 1000;
            this.stopActivity(true);
            // Always true here, since exDur is at least 2.
            if(this.expectedDuration > 1){
                this.currentTime.set(0);
                this.startActivity();
            }
        }
    }
    
    /**
     * The runnable is cached in activityRunnable and reused by every new thread, because a Thread
     * can only be started once.
     */
    private Runnable createActivityRunnable(){
        this.activityRunnable = new Runnable() {
            @Override
            public void run() {
                // While activity is true the counter is not advanced, because of short-circuit
                // evaluation. After that, each check adds 600. With 3000 ms the loop continues at
                // 600, 1200, 1800 and 2400, then ends at 3000.
                try{
                    activityLabel.setIcon(Ticon.LedGreenDark.getIcon());
                    // keeps blinking while active, then until the expected duration has elapsed
                    while(activity.get() || (currentTime.addAndGet((blinkTime + 400))) < expectedDuration){
                        synchronized(activityThread){
                            try {
                                activityThread.wait(blinkTime);
                            } catch (InterruptedException ex) {
                                // Rethrown so the outer catch leaves the loop on interrupt. The
                                // LED then turns black.
                                throw new InterruptedException("InterruptedException in " + activityThread.getName() + " while waiting to set dark LED");
                            }
                        }
                        activityLabel.setIcon(Ticon.LedGreen.getIcon());
                        synchronized(activityThread){
                            try {
                                activityThread.wait(blinkTime * 2);
                            } catch (InterruptedException ex) {
                                throw new InterruptedException("InterruptedException in " + activityThread.getName() + " while waiting to set dark LED");
                            }
                        }
                        activityLabel.setIcon(Ticon.LedGreenDark.getIcon());
                    }
                } catch (InterruptedException ex) {
                    System.err.println(ex.getMessage());
                }
                // Clearing activityThread lets the next startActivity build a fresh thread.
                setInactiveIcon();
                activityThread = null;
            }
        };
        return activityRunnable;
    }
    
    private void setInactiveIcon(){
        this.activityLabel.setIcon(Ticon.LedBlack.getIcon());            
    }

    /**
     * The thread name uses cmdPortDeviceInfo, so device info must be set before any start.
     */
    private void prepareActivityThread(){
        if(this.activityThread == null || this.activityRunnable == null){
            if(this.activityRunnable == null){
                this.activityRunnable = this.createActivityRunnable();
            }            
            this.activityThread = new Thread(this.activityRunnable, "ActivityThread_" + this.cmdPortDeviceInfo.getIpString() + "@port:" + this.cmdPortDeviceInfo.getHandler().getPortString());
        }
    }
    private void startActivity(){
        // A null thread means the last one finished or none was made. resetActivity zeroes the
        // counter and creates one.
        if(this.activityThread == null || this.activityRunnable == null){
            this.resetActivity();
        }
        // Starts only a thread that has not yet run, and only when no activity is flagged.
        if(!this.activityThread.isAlive() && !this.activity.get()){
            this.activity.set(true);
            this.activityThread.start();
        }
    }
    private void resetActivity(){
        this.currentTime.set(0);
        this.prepareActivityThread();
    }
    /**
     * With force the thread is also interrupted, which cuts its wait short. The LED is set black
     * in every case.
     */
    private void stopActivity(boolean force){
        if(this.activityThread != null){
            this.activity.set(false);
            if(force){
                this.activityThread.interrupt();
            }
        }
        this.setInactiveIcon();
    }
    @Override
    public void quit() {
        // Stops the blinking thread before the base class shuts down.
        this.stopActivity(true);
        super.quit();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
        // Property names are compared ignoring case.
        if(evt.getPropertyName().equalsIgnoreCase(Progress)){
            Object o = evt.getNewValue();
            if(o == null){
                return;
            }
            // Clearing the custom string makes the bar paint its own percentage again, replacing
            // any setup-step text.
            this.progressBar.setString(null);
            // The new value must be a String. A null value has already returned above.
            String tmp = (String)o;
            System.out.println("\nProgress received: " + tmp);
            if(tmp == null){return;}
            int i = this.progressBar.getValue();
            double j = 0;
            try{
                j = Double.valueOf(tmp);
                // The value is a fraction scaled to the 0–1000 range, for example 0.42 gives 420.
                // If parsing fails, the current bar value is kept.
                i = (int) ((j * 1000));
            }catch(Exception ex){
                ex.printStackTrace();
            }
            this.progressBar.setValue(i);
            System.out.println("\nProgress set: " + i);
        }else if(evt.getPropertyName().equalsIgnoreCase(Activity)){
            // Reads the duration as an integer from the handler's value map, with 0 as default.
            // Any value below 2 stops the blinking.
            this.setExpectedDuration(this.cmdPortDeviceInfo.getHandler().getValueMap().getIntegerVal(evt.getPropertyName(), 0));
        }
        
    }


    @Override
    public void applyExpertMode() {
    }
    
    public void setSetupState(IntelleCalState ics){
        // States not listed leave the bar unchanged.
        switch(ics){
            case ICS_DEFINE_MAX_ZOOM:
            case ICS_DEFINE_BACKGROUND:
            case ICS_DEFINE_FOREGROUND:
            case ICS_DEFINE_ROI_AT_MAX_ZOOM:
            case ICS_DEFINE_ROI_AT_MIN_ZOOM:
            case ICS_SETUP_COMPLETE:
                int val = IntelleCalSetupGroupSteps.getSetupProgressForICalState(ics);
                // The step value is a percentage, scaled by 10 to the 0–1000 bar. For example, 40
                // gives 400 and the text "40% - " followed by the state name.
                this.progressBar.setValue(val * 10);
                this.progressBar.setString(String.valueOf(val).concat("% - ").concat(ics.stateName()));
                break;
            case ICS_CALIBRATION_EMPTY:
            case ICS_CALIBRATION_ABORTED:
            case ICS_CAL_ERROR_WRONG_DIRECTION:
            case ICS_CAL_ERROR_CLIPPING:
            case ICS_COM_ERROR:
            case ICS_LIC_ERROR:
            case ICS_CALIBRATION_COMPLETE:
            case ICS_DISCONNECTED:
                // End and error states reset the bar to 0 and drop the custom text.
                this.progressBar.setString(null);
                this.progressBar.setValue(0);
                break;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        progressBar = new JProgressBar();
        // The tooltip is computed each time it is shown, so the static "Activity" text set below
        // is never displayed.
        activityLabel = new JLabel(){
            @Override
            public String getToolTipText(){
                return createActivityTooltip();
            }
            @Override
            public String getToolTipText(MouseEvent me){
                return this.getToolTipText();
            }
        };
        ToolTipManager.sharedInstance().registerComponent(activityLabel);

        setLayout(new GridBagLayout());

        // A maximum of 1000 gives the bar tenth-of-a-percent resolution.
        progressBar.setMaximum(1000);
        progressBar.setStringPainted(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(progressBar, gridBagConstraints);

        // Starts with the black LED, the same look as the inactive state.
        activityLabel.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/black_led.png"))); // NOI18N
        activityLabel.setToolTipText("Activity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        add(activityLabel, gridBagConstraints);
    }
}
