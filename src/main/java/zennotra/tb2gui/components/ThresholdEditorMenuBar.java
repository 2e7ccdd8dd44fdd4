/*
 * Builds the menu bar of a threshold editor and turns menu choices into actions on its
 * AutoBadEditor. createMenuBar fills a File menu with Save and Load, a View menu with display
 * check boxes, a refresh-period submenu, an optional Remember Settings item and an expert item,
 * and then appends the inherited toolbar. Every item reports to one shared listener, and
 * handleActions routes each command. Save, Load and Remember Settings only fire property changes
 * for listeners on this bar, while the other commands call the editor directly. GlobalSettings
 * updates arriving through update keep the expert check box and indicator in step, and the public
 * setters let the editor push its state back into the check boxes.
 */
package zennotra.tb2gui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditor;

public class ThresholdEditorMenuBar extends FlexMenuBar
{       
    // MENU COMMANDS

    public static final String COMMAND_SAVE = "Save";

    /**
     * Each of these public names is also the property name fired by handleActions, so listeners on
     * this bar do the actual loading, saving or remembering.
     */
    public static final String COMMAND_LOAD = "Load";

    public static final String COMMAND_REMEMBER_SETTINGS = "Remember Settings";

    /**
     * Each private string is both the label and the action command of a View item. handleActions
     * matches them with startsWith in a fixed order, so a new command that begins with an existing
     * one would land in the earlier branch.
     */
    private static final String COMMAND_SHOW_BAR_GRAPHS = "Show Graphs";
    private static final String COMMAND_SHOW_BAR_CHARTS = "Show Charts";
    private static final String COMMAND_SHOW_CHART_RANGE = "Show Chart Range";
    private static final String COMMAND_AUTOSCALE_CHART_RANGE = "Autoscale Chart Range";
    /**
     * Title of the refresh submenu and the prefix of its items' commands; the periods are in
     * milliseconds.
     */
    private static final String COMMAND_CHANGE_REFRESHRATE = "Change Chart Refresh Period";

    // root
    private JMenuItem 
            // File menu
            saveMenuItem,
            loadMenuItem;

    // Bar graph properties
    private JCheckBoxMenuItem autoscaleChartRange,
                              showChartRange,
                              showBarCharts,
                              showBarGraphs,
                              half,
                              one,
                              two,
                              five;

    // expert
    private JCheckBoxMenuItem expertMode;

    /** 
     * Listener for menu action commands 
     */
    private ActionListener menuListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent e) {
            // All menu items share this one listener, so every command is dispatched in
            // handleActions.
            handleActions(e);
        }
    };
    
    /* The main panel to which this menubar belongs */
    private AutoBadEditor abe;

    /**
     * 
     * @see FlexMenuBar#FlexMenuBar(java.lang.String, int) 
     */
    public ThresholdEditorMenuBar(String codebase, AutoBadEditor abe, int type)
    {
        // abe may be null at this point and set later through setMainPanel. Every menu command
        // except Save, Load and Remember Settings dereferences it.
        super(codebase, type);
        this.abe = abe;
        createMenuBar();
    }
    
    /**
     * Add PropertyChangeListener to AutoBadEditor
     */
    private void addPropertyChangeListenerToMainPanel()
    {
        if(abe != null)
            abe.addPropertyChangeListener(new PropertyChangeListener() 
            {
                public void propertyChange(PropertyChangeEvent evt) {
                    handlePropertyChanges(evt);
                }
            });    
    }

    /**
     * Creates menu and menu items
     * and adds them to this
     */
    private void createMenuBar()
    {
        createFileMenu();
        saveMenuItem = new JMenuItem(COMMAND_SAVE);
        saveMenuItem.setMnemonic(KeyEvent.VK_S);
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveMenuItem.setActionCommand(COMMAND_SAVE);
        saveMenuItem.addActionListener(menuListener);

        loadMenuItem = new JMenuItem(COMMAND_LOAD);
        loadMenuItem.setMnemonic(KeyEvent.VK_L); // mnemonic is the alt-shortcut
        // Load's keyboard accelerator is Ctrl+O, while its Alt mnemonic is L.
        loadMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        loadMenuItem.setActionCommand(COMMAND_LOAD);
        loadMenuItem.addActionListener(menuListener);   

        clearFileMenu();
        addItemToFileMenu(saveMenuItem);
        addItemToFileMenu(loadMenuItem);

        JMenu viewMenu = new JMenu("View");

        // bar graphs
        showBarGraphs = FlexCCUtilities.createCheckBoxMenu(COMMAND_SHOW_BAR_GRAPHS, COMMAND_SHOW_BAR_GRAPHS, null, null, menuListener);
        showBarGraphs.setSelected(true);
        viewMenu.add(showBarGraphs);

        // bar charts
        showBarCharts = FlexCCUtilities.createCheckBoxMenu(COMMAND_SHOW_BAR_CHARTS, COMMAND_SHOW_BAR_CHARTS, null, null, menuListener);
        showBarCharts.setSelected(true);
        viewMenu.add(showBarCharts);

        // -------
        viewMenu.addSeparator();
        // -------

        // additional bar charts properties
        showChartRange = FlexCCUtilities.createCheckBoxMenu(COMMAND_SHOW_CHART_RANGE, COMMAND_SHOW_CHART_RANGE, null, null, menuListener);
        showChartRange.setSelected(false);
        autoscaleChartRange = FlexCCUtilities.createCheckBoxMenu(COMMAND_AUTOSCALE_CHART_RANGE, COMMAND_AUTOSCALE_CHART_RANGE, null, null, menuListener);
        
        JMenu changeRefreshrate = new JMenu(COMMAND_CHANGE_REFRESHRATE);
        // Each refresh item passes its period as an extra argument. handleActions expects the
        // command as prefix#period, for example "Change Chart Refresh Period#1000", and reads the
        // number after '#'.
        half = FlexCCUtilities.createCheckBoxMenu("0.5 sec", COMMAND_CHANGE_REFRESHRATE, "500", null, menuListener);
        // 500 ms is the period checked when the menu is first built.
        half.setSelected(true);
        half.setToolTipText("The value update period is set to half a second");
        one = FlexCCUtilities.createCheckBoxMenu("1 sec", COMMAND_CHANGE_REFRESHRATE, "1000", null, menuListener);        
        one.setToolTipText("The value update period is set to one second");
        two = FlexCCUtilities.createCheckBoxMenu("2 sec", COMMAND_CHANGE_REFRESHRATE, "2000", null, menuListener);
        two.setToolTipText("The values update period is set to two seconds");
        five = FlexCCUtilities.createCheckBoxMenu("5 sec", COMMAND_CHANGE_REFRESHRATE, "5000", null, menuListener);
        five.setToolTipText("The value update period is set to five seconds");
                
        // The group keeps exactly one period checked, so setBarChartRefreshRate only has to select
        // the new item and the old one clears itself.
        ButtonGroup group = new ButtonGroup();
        group.add(half);
        group.add(one);
        group.add(five);
        group.add(two);
        
        changeRefreshrate.add(half);
        changeRefreshrate.add(one);
        changeRefreshrate.add(two);
        changeRefreshrate.add(five);

        // additional bar chart properties
        viewMenu.add(showChartRange);
        viewMenu.add(autoscaleChartRange);
        viewMenu.add(changeRefreshrate);

        // remember-settings
        if (getType() != TYPE_APPLET)
        {
            viewMenu.addSeparator();
            viewMenu.add(FlexCCUtilities.createMenu(COMMAND_REMEMBER_SETTINGS, 
                                                    COMMAND_REMEMBER_SETTINGS, 
                                                    null, null, menuListener));
        }

        // expert
        expertMode = FlexCCUtilities.createExpertMenuItem(menuListener, "threshold");
        viewMenu.add(expertMode);
        
        add(viewMenu);

        // get ToolBar
        JToolBar toolbar = getToolBar();
        // The toolbar is appended after the View menu only when the base class supplies one.
        if (toolbar != null) 
        {
            add(toolbar);
        }

        // Shows the indicator for the expert state held in GlobalSettings when the bar is built.
        showExpertMode();
    }

    /**
     * Shows the expert mode indicator on this menubar
     */
    private void showExpertMode() 
    {
        // The state is read from GlobalSettings under the "threshold" key on each call, so the
        // indicator does not depend on the check box.
        boolean lexpert = GlobalSettings.isExpertMode("threshold");
        FlexCCUtilities.showExpertModeIndicatorOnMenuBar(this, lexpert);
    }

    /**
     * Handle PropertyChangeEvents thrown by the parent of this menubar
     * 
     * @param evt 
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) 
    {
        
    }

    /**
     * Handles ActionEvents thrown by menu items of this menubar
     * 
     * @param e 
     */
    private void handleActions(ActionEvent e)
    {
        // Save and Load compare the whole command ignoring case. Each is fired as a change from
        // false to true, so listeners get an event on every choice.
        if (e.getActionCommand().equalsIgnoreCase(COMMAND_SAVE))
        {
            firePropertyChange(COMMAND_SAVE, false, true);
        }
        else if (e.getActionCommand().equalsIgnoreCase(COMMAND_LOAD))
        {
            firePropertyChange(COMMAND_LOAD, false, true);
        }
        else if (e.getActionCommand()
                    .startsWith("expert"))
        {
            // The editor is switched first and then told to apply the mode.
            abe.switchExpertMode(expertMode.isSelected());
            abe.applyExpertMode();
        }
        else if(e.getActionCommand().startsWith(COMMAND_CHANGE_REFRESHRATE))
        {
            // For "Change Chart Refresh Period#2000" the split gives two parts, and 2000 is passed
            // to the editor. Any other number of parts does nothing.
            String s[] = e.getActionCommand().split("#");
            if( s.length == 2 ){
                try{
                int rate = Integer.parseInt(s[1]);
                abe.setBarChartRefreshRate(rate);
                }catch(NumberFormatException ex){}            
            }
        }
        else if(e.getActionCommand().startsWith(COMMAND_SHOW_CHART_RANGE))
        {
            abe.setShowChartRange(showChartRange.isSelected());
        }
        else if(e.getActionCommand().startsWith(COMMAND_AUTOSCALE_CHART_RANGE))
        {
            abe.setBarChartAutoScale(autoscaleChartRange.isSelected());
        }
        else if(e.getActionCommand().startsWith(COMMAND_SHOW_BAR_GRAPHS))
        {
            abe.showBarGraphs(showBarGraphs.isSelected());
        }
        else if(e.getActionCommand().startsWith(COMMAND_SHOW_BAR_CHARTS))
        {
            abe.showBarCharts(showBarCharts.isSelected());
        }
        else if (e.getActionCommand().startsWith(COMMAND_REMEMBER_SETTINGS))
        {
            firePropertyChange(COMMAND_REMEMBER_SETTINGS, false, true);
        }
    }

    /**
     * Apply GlobalSettings update
     *
     * @param msg Update e.g.<br /><i>GUI Configuration local</i>
     */
    public void applyGlobalSettingsUpdate(String msg) 
    {
        // "GUI Configuration global" passes this check, but "GUI Configuration local" matches
        // neither ending and is ignored.
        if (msg.endsWith("threshold") 
                || msg.endsWith("global")) 
        {
            boolean lexpert = GlobalSettings.isLocalExpertMode("threshold");
            // The check box follows the local expert setting and is only touched when it differs.
            if (lexpert != expertMode.isSelected()) 
            {
                expertMode.setSelected(lexpert);
            }
            showExpertMode();
        }
    }

    /**
     * Is called when an Observable gives notice of an update
     * 
     * @param o The Observable 
     * @param arg An argument
     */
    @Override
    public void update(Observable o, Object arg)
    {
        // Notifications from any other Observable are ignored.
        if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE))
        {
            // instanceof is false for null, so null and non-String arguments only reach the
            // developer printout below.
            if (arg != null && arg instanceof String) 
            {
                applyGlobalSettingsUpdate((String) arg);
            }

            if (GlobalSettings.isDeveloperMode())
            {
                System.out.println("GLOBAL_SETTINGS_OBERVABLE -> ThresholdEditorMenubar received: " + arg + "\n");
            }
        }
    }
    
    public void setMainPanel(AutoBadEditor abe)
    {
        // Commands after this call go to the new editor.
        this.abe = abe;
    }
    
    public void setShowBarGraphs(boolean selected)
    {  
        showBarGraphs.setSelected(selected);
    }
    
    public void setShowBarCharts(boolean selected)
    {
        showBarCharts.setSelected(selected);
    }
    
    public void setShowChartRange(boolean selected)
    {      
        showChartRange.setSelected(selected);
    }
    
    public void setAutoScaleChartRange(boolean selected)
    {
        autoscaleChartRange.setSelected(selected);
    }
    
    public void setBarChartRefreshRate(int period)
    {
        // Only 500, 1000, 2000 and 5000 match an item. A value such as 3000 leaves the current
        // selection as it was.
        if(period == 500 )
            half.setSelected(true);
        else if(period == 1000)
            one.setSelected(true);
        else if(period == 2000)
            two.setSelected(true);
        else if(period == 5000)
            five.setSelected(true);
    }
    
    public boolean isShowBarGraphsSelected()
    {
        return showBarGraphs.isSelected();
    }
    
    public boolean isShowBarChartsSelected()
    {
        return showBarCharts.isSelected();
    }
    
    public boolean isShowChartRangeSelected()
    {
        return showChartRange.isSelected();
    }
    
    public boolean isAutoScaleChartRangeSelected()
    {
        return autoscaleChartRange.isSelected();
    }
    
    public int getBarChartRefreshRate()
    {
        // The rate comes from the editor rather than from the check boxes, so abe must be set.
        return abe.getBarChartRefreshrate();
    }
    
}
