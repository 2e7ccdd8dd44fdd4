/*
 * Builds the main setup view: a SIP connection component on top, and below it a titled "Setup"
 * panel holding a node-settings row (track nodes, match nodes, inverted rig) and the calibration
 * step components, which all share one ButtonGroup. After construction, setSetupStepChanger has to
 * be called: it registers each step component with the state handler under its step key and then
 * syncs expert mode, which relies on that handler. The panel watches the focus-warning key and
 * reacts to SIP connect and disconnect changes with a glass overlay on the root pane's modal
 * layer. Device info and quit are passed down by walking the nested JPanel tree.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.cmdPort.helpers.Utils;
import com.j3d.gui.components.ComponentTitledBorder;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.IntelleCalSetupStateHandler;
import tsx.intelleCal.gui.helpers.TransparentGlassPane;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * The main setup window
 * contains:
 * - sip connection group
 * - setup group with
 * -- track and match node groups
 * -- zoom, back FI and fore FI steps
 * -- foreground selection at max and min zoom
 *
 */
public class IntelleCalSetupPanel extends IntelleCalComponent
{
    /**
     * The key is listed in getKnownCmdKeys and is both added and removed as a watch below, so all
     * three places have to stay in step if it changes.
     */
    protected static final String FocusWarningMsg = CmdPortKnownCmdKeysIntelleCal.PnFocusMatcherWarningMsg.key();
    //trigger keys for the focus optimizer dialog
    protected static final String FocusOptimRetry = CmdPortKnownCmdKeysIntelle.PnTriggerRetry.key();
    /**
     * showFocusOptimErrorDialog sends the Retry key as a DoTrigger for YES_OPTION and this key for
     * NO_OPTION.
     */
    protected static final String FocusOptimContinue = CmdPortKnownCmdKeysIntelle.PnTriggerContinue.key();

    //tooltip
    private static final String TooltipStart = "Press to start calibration process";
    private static final String TooltipStop = "Press to stop calibration process";
    private static final String TooltipSkip = "Press to skip current calibration state";

    //state
    private final AtomicBoolean isExpert = new AtomicBoolean(false);

    //groupbtn for setup selection
    //if one of the buttons is set active then all others should be deactivated
    private final ButtonGroup setupBtnGrp = new ButtonGroup();
    /**
     * Null until setSetupStepChanger is called; applyExpertMode calls into it once the expert flag
     * differs, so it has to be set before that.
     */
    private IntelleCalSetupStateHandler setupChanger;
    /**
     * Set only by quit() and never reset. It is volatile so reads from other threads see it, for
     * example in applyDisconnect and showInfoTxtOverlayPane.
     */
    private volatile boolean quitting = false;
    /**
     * Created lazily, only once the panel sits under a root pane, so every user checks it for null
     * first.
     */
    private TransparentGlassPane infoTxtOverlayPane = null; //is used to show information messages

    private IntelleCalSetupInvertedRig invertedRigPanel;
    private javax.swing.JPanel nodeSettingsBackPanel;
    private IntelleCalSetupBackFI setupBackFI;
    private IntelleCalSetupForeFI setupForeFI;
    private javax.swing.JPanel setupPanel;
    private IntelleCalSetupSelectForeZMax setupSelectForeMaxZ;
    private IntelleCalSetupSelectForeZMin setupSelectForeMinZ;
    private IntelleCalSetupZoom setupZoom;
    private IntelleCalSetupSipConnection sipConnection;
    private IntelleCalSetupZoomMatchNodes zoomMatchNodes;
    private IntelleCalSetupZoomTrackNodes zoomTrackNodes;


    /**
     * Creates new form IntelleCalSetupPanel
     */
    public IntelleCalSetupPanel()
    {
        super(IntelleCalComponentMode.Label, null, "Main View", null);

        // initComponents has to come first, because init dereferences the child components it
        // creates.
        initComponents();
        init();
    }

    private void init()
    {
        // Starts hidden; applyExpertMode shows it only while the expert flag is on.
        invertedRigPanel.setVisible(false);
        // A panel still inside its constructor has no parent, so this normally returns without
        // creating anything; showInfoTxtOverlayPane tries again later.
        createInfoTxtOverlayPane();

        // The cast relies on initComponents having given setupPanel a ComponentTitledBorder.
        initCompTitledBorder(((ComponentTitledBorder)setupPanel.getBorder()));
        // The match-nodes component gets the same spinner instance that the track-nodes component
        // owns.
        zoomMatchNodes.setTrackingSpinner(zoomTrackNodes.getTrackingSpinner());
    }

    /**
     * Colours the border and its title component, and makes the title swap between defFont and
     * hoverFont as the mouse enters and leaves it.
     */
    private void initCompTitledBorder(final ComponentTitledBorder border)
    {
        border.setBorderColor(defaultBorderColor);
        border.setTextColor(defaultBorderTextColor);
        final JComponent borderComp = border.getTitleComponent();
        borderComp.setFont(defFont);
        borderComp.setForeground(defaultBorderTextColor);

        borderComp.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent e)
            {
                borderComp.setFont(hoverFont);
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                borderComp.setFont(defFont);
            }
        });
    }

    /**
     * Only the six step components are registered; zoomTrackNodes, zoomMatchNodes and
     * invertedRigPanel are not mapped to any step.
     */
    private void initSetupChanger()
    {
        setupChanger.putStep(IntelleCalSetupGroupSteps.Connected, sipConnection);

        setupChanger.putStep(IntelleCalSetupGroupSteps.MaxZoom, setupZoom);
        setupChanger.putStep(IntelleCalSetupGroupSteps.BackFI, setupBackFI);

        setupChanger.putStep(IntelleCalSetupGroupSteps.ForeFI, setupForeFI);
        setupChanger.putStep(IntelleCalSetupGroupSteps.ForeMaxZoom, setupSelectForeMaxZ);
        setupChanger.putStep(IntelleCalSetupGroupSteps.ForeMinZoom, setupSelectForeMinZ);
    }

    //<editor-fold defaultstate="collapsed" desc="component methods">

    @Override
    protected final List<String> getKnownCmdKeys()
    {
        // The SIP connection key is listed here because propertyChange handles it, but only the
        // focus warning is watched below.
        List<String> tmp = new ArrayList<>();
        tmp.add(IntelleCalSetupPanel.FocusWarningMsg);
        tmp.add(IntelleCalSetupSipConnection.SipConn);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler()
    {
        sendCmd(CmdPortCmdType.WatchAddParam,IntelleCalSetupPanel.FocusWarningMsg,null);
    }

    @Override
    protected void addTriggersToHandler()
    {

    }

    @Override
    protected void removeWatchesFromHandler()
    {
        sendCmd(CmdPortCmdType.WatchDelete,IntelleCalSetupPanel.FocusWarningMsg,null);
    }

    @Override
    protected void applyCmdPortDeviceInfo()
    {
        // Only direct children are visited here. Plain JPanels are searched further by the
        // recursive helper, while the search stops at an IntelleCalComponent once it has received
        // the info.
        for(Component c : this.getComponents())
        {
            if(c instanceof IntelleCalComponent)
            {
                ((IntelleCalComponent) c).setCmdPortDeviceInfo(this.cmdPortDeviceInfo);
            }
            else if(c instanceof JPanel)
            {
                applyCmdPortDeviceInfoRecursive((JPanel)c);
            }
        }
    }

    /**
     * Recurse applying deviceInfo to each inner JPanel-component.
     * If a inner JPanel is also a IntelleCalComponent -> use  setCmdPortDeviceInfo() to set device
     *
     * @param panel The JPanel to check
     */
    private void applyCmdPortDeviceInfoRecursive(JPanel panel)
    {
        // The same rule applies at each level. For example, setupPanel is a plain JPanel, so any
        // IntelleCalComponent inside it is reached one level down, and one inside
        // nodeSettingsBackPanel two levels down.
        for(Component c : panel.getComponents())
        {
            if(c instanceof IntelleCalComponent)
            {
                ((IntelleCalComponent) c).setCmdPortDeviceInfo(this.cmdPortDeviceInfo);
            }
            else if(c instanceof JPanel)
            {
                applyCmdPortDeviceInfoRecursive((JPanel)c);
            }
        }
    }

    @Override
    protected void applyOperatorMode(boolean inOpMode)
    {
        // Any operator-mode change only hides the overlay; showInfoTxtOverlayPane itself keeps it
        // hidden in operator mode unless the panel is quitting.
        showInfoTxtOverlayPane(false,null);
    }

    //override if needed
    @Override
    public void applyLock(String lockName)
    {
        return;
    }

    //override if needed
    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state)
    {
        return;
    }

    //override if needed
    @Override
    public void enableInnerComps(boolean enable)
    {

    }

    @Override
    public void enableComponent(boolean enable)
    {

    }

    @Override
    public void applyDisconnect()
    {
        // A disconnect during shutdown keeps "Quitting..." on screen; any other disconnect removes
        // the overlay.
        if(quitting)
        {
            showInfoTxtOverlayPane(true, "Quitting...");
        }
        else
        {
            showInfoTxtOverlayPane(false, null);
        }
    }

    //</editor-fold>

    /**
     * Creates the info txt transparent glass pane which is
     * used for the progress messages from the server.
     * It will be shown if we have to wait for the server
     *
     * showInfoTxtOverlayPane(...) with parameters to enable/disable
     */
    private void createInfoTxtOverlayPane()
    {
        //nothing to do without a root pane or if the pane already exists
        if(this.getRootPane() == null)
        {
            return;
        }
        else if(infoTxtOverlayPane != null)
        {
            return;
        }

        //derive the same font from jlabel - but make it bigger...
        JLabel label = new JLabel();
        // Uses the default label font, made bold and 4 points larger; for example, a 12 pt plain
        // font becomes 16 pt bold.
        Font overlayFont = label.getFont().deriveFont(label.getFont().getStyle() | Font.BOLD, label.getFont().getSize() + 4.0f);
        infoTxtOverlayPane = new TransparentGlassPane(null,overlayFont,true);

        //set full size
        infoTxtOverlayPane.setSize(this.getRootPane().getSize());

        // The preferred size is kept equal to the actual size, both here and in the resize
        // listener.
        infoTxtOverlayPane.setPreferredSize(infoTxtOverlayPane.getSize());

        //important to use modal layer...
        this.getRootPane().getLayeredPane().add(infoTxtOverlayPane,JLayeredPane.MODAL_LAYER);

        //add listener and resize the overlayPane too
        this.getRootPane().addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                // Guards against the panel having been removed from its root pane after the
                // listener was added.
                if(getRootPane() == null || infoTxtOverlayPane == null)
                {
                    return;
                }

                // Creation happens only once, so this listener is added once, and it keeps the
                // overlay covering the whole root pane after every resize.
                infoTxtOverlayPane.setSize(getRootPane().getSize());
                infoTxtOverlayPane.setPreferredSize(infoTxtOverlayPane.getSize());
            }
        });
    }

    /**
     * Shows / hides the Info TxtOverlayPane to block/unblock the GUI
     *
     * @param show true to show and blocks the GUI or false to activate the GUI
     * @param text The txt to show
     */
    public void showInfoTxtOverlayPane(final boolean show, final String text)
    {
        // Retries the lazy creation; with still no root pane, the call does nothing at all.
        createInfoTxtOverlayPane();
        if(infoTxtOverlayPane == null)
            return;

        // A null text clears any earlier message rather than leaving it on the pane.
        if(text != null)
        {
            infoTxtOverlayPane.setText(text);
        }
        else
        {
            infoTxtOverlayPane.setText("");
        }

        // Outside shutdown, operator mode or viewer mode forces the overlay hidden whatever show
        // asks for. While quitting this is skipped, so quit() in operator mode still shows
        // "Quitting...".
        if(!quitting)
        {
            if(inOperatorMode || guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode))
            {
                infoTxtOverlayPane.setText("");
                infoTxtOverlayPane.setVisible(false);
                return; //immediately return, we will deactivate the pane anyways
            }
        }

        // The earlier text change already happened, so hiding first makes the following
        // setVisible(true) repaint the new text.
        if(show)
            infoTxtOverlayPane.setVisible(false); //first set visible false so that repainting is guaranteed with setVisible(true);

        infoTxtOverlayPane.setVisible(show);
    }

    /**
     * Shows a message from the focus optimizer
     * with the options to retry or continue.
     *
     * @param ics the failed state
     */
    public void showFocusOptimErrorDialog(final IntelleCalState ics)
    {
        final String msg = "";
        switch(ics)
        {
        }

        // The options array makes "Retry" index 0 (YES_OPTION) and "Continue" index 1 (NO_OPTION),
        // with "Continue" preselected. Closing the dialog returns CLOSED_OPTION, so no trigger is
        // sent.
        int result = JOptionPane.showOptionDialog(this, Utils.removeQuotationMarks(msg),"Focus Optimizer Message",JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE,null, new Object[]{"Retry","Continue"},"Continue");
        if(result == JOptionPane.YES_OPTION) //Retry
        {
            sendCmd(CmdPortCmdType.DoTrigger,IntelleCalSetupPanel.FocusOptimRetry,null);
        }
        else if(result == JOptionPane.NO_OPTION) //Continue
        {
            sendCmd(CmdPortCmdType.DoTrigger,IntelleCalSetupPanel.FocusOptimContinue,null);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="closing">
    private void shutdownRecursive(JPanel panel)
    {
        // Unlike the device-info walk, this also descends into an IntelleCalComponent that is a
        // JPanel, so nested components are quit as well as their container.
        for(Component c : panel.getComponents())
        {
            if(c instanceof IntelleCalComponent)
            {
                ((IntelleCalComponent) c).quit();
            }

            if(c instanceof JPanel)
            {
                shutdownRecursive((JPanel)c);
            }
        }
    }

    /**
     * Returns whether the sip connection requests quitting
     */
    public boolean shouldQuit()
    {
        // Delegates entirely to the SIP connection component.
        return sipConnection.shouldQuit();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="action listener">
    /**
     * Quits this panel.
     * Shutdown all listener etc
     */
    @Override
    public void quit()
    {
        // A second call returns at once, so the overlay and the shutdown walk run only once.
        if(quitting)
            return;
        else
            quitting = true;

        //show that closing will last some time...
        showInfoTxtOverlayPane(true,"Quitting...");

        validate();

        // Children are quit before super.quit(), so nested components shut down ahead of this
        // panel's own shutdown.
        shutdownRecursive(this);

        super.quit();
    }

    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt)
    {
        // Only events named by the SIP connection key matter; the current value is read from the
        // handler's value map, with "none" as the default.
        if(evt.getPropertyName().equalsIgnoreCase(IntelleCalSetupSipConnection.SipConn))
        {
            String tmp = cmdPortDeviceInfo.getHandler().getValueMap().getStringVal(evt.getPropertyName(),"none");
            if(tmp == null)
                return;

            //try to do connection animation blocker...
            if(tmp.equalsIgnoreCase(IntelleCalSetupSipConnection.SipConn))
            {
                // The stored value is compared with the SipConn and SipDisconn constants; any
                // other value, such as the default "none", leaves the overlay as it is.
                showInfoTxtOverlayPane(true,"Connecting to Sip...");
            }
            else if(tmp.equalsIgnoreCase(IntelleCalSetupSipConnection.SipDisconn))
            {
                showInfoTxtOverlayPane(true,"Disconnecting from Sip...");
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="swing code">

    @Override
    public void applyExpertMode()
    {
        // Each panel keeps its own flag, so every window applies expert mode to its own panel and
        // handler; it flips only when isExpertMode() differs from it.
        if(isExpertMode() != isExpert.get())
        {
            // This branch is reached only when the flag differs from isExpertMode(), so toggling
            // it makes it equal to isExpertMode().
            isExpert.set(!isExpert.get());

            // While hidden, the inverted rig panel is ignored by GridBagLayout, so the track and
            // match components share its space.
            invertedRigPanel.setVisible(isExpert.get());

            setupChanger.applyExpertMode();
        }
    }

    /**
     * The creation order differs from the layout order. The outer grid has sipConnection in row 0
     * and setupPanel in row 1. Inside setupPanel, row 0 is node settings, row 1 zoom, row 2 back
     * FI, row 3 fore FI, and row 4 holds max-zoom and min-zoom foreground side by side.
     */
    private void initComponents()
    {

        setupPanel = new javax.swing.JPanel();
        // All step components share setupBtnGrp, so selecting one step's button deselects the
        // others.
        setupBackFI = new IntelleCalSetupBackFI(setupBtnGrp);
        setupForeFI = new IntelleCalSetupForeFI(setupBtnGrp);
        setupSelectForeMaxZ = new IntelleCalSetupSelectForeZMax(setupBtnGrp);
        setupSelectForeMinZ = new IntelleCalSetupSelectForeZMin(setupBtnGrp);
        setupZoom = new IntelleCalSetupZoom(setupBtnGrp);
        nodeSettingsBackPanel = new javax.swing.JPanel();
        zoomTrackNodes = new IntelleCalSetupZoomTrackNodes();
        zoomMatchNodes = new IntelleCalSetupZoomMatchNodes();
        invertedRigPanel = new IntelleCalSetupInvertedRig();
        sipConnection = new IntelleCalSetupSipConnection();

        // Minimum and preferred sizes are both 544 by 470, so the layout never packs the panel
        // smaller than that.
        setMinimumSize(new java.awt.Dimension(544, 470));
        setPreferredSize(new java.awt.Dimension(544, 470));
        setLayout(new java.awt.GridBagLayout());

        setupPanel.setBorder(new com.j3d.gui.components.ComponentTitledBorder(new javax.swing.JLabel("Setup"), setupPanel));
        setupPanel.setLayout(new java.awt.GridBagLayout());

        setupBackFI.setEditable(false);
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        setupPanel.add(setupBackFI, gridBagConstraints);

        setupForeFI.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        setupPanel.add(setupForeFI, gridBagConstraints);

        setupSelectForeMaxZ.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        setupPanel.add(setupSelectForeMaxZ, gridBagConstraints);

        setupSelectForeMinZ.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        setupPanel.add(setupSelectForeMinZ, gridBagConstraints);

        setupZoom.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        setupPanel.add(setupZoom, gridBagConstraints);

        nodeSettingsBackPanel.setOpaque(false);
        nodeSettingsBackPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Weights 0.45, 0.45 and 0.1 split extra width 45%, 45% and 10% between track nodes, match
        // nodes and the inverted rig.
        gridBagConstraints.weightx = 0.45;
        nodeSettingsBackPanel.add(zoomTrackNodes, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.45;
        nodeSettingsBackPanel.add(zoomMatchNodes, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        nodeSettingsBackPanel.add(invertedRigPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        setupPanel.add(nodeSettingsBackPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Only setupPanel has a vertical weight here, so it takes all extra height while the SIP
        // connection row keeps its preferred height.
        add(setupPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        // The bottom inset of 10 keeps a gap between the SIP connection row and the setup panel.
        add(sipConnection, gridBagConstraints);

    }

    //</editor-fold>

    public void setSetupStepChanger(IntelleCalSetupStateHandler setupChanger)
    {
        // The order matters: store the handler, register the steps, then sync expert mode, which
        // needs setupChanger to be non-null.
        this.setupChanger = setupChanger;
        initSetupChanger();
        applyExpertMode();
    }

    public boolean isQuitting()
    {
        return quitting;
    }
}
