package wellerix.udpdebug;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import wellerix.udpdebug.interfaces.FloatDataProvider;

import zennotra.tb2basics.GlobalSettings;

/**
 * Panel showing the values of a float data provider as selectable chart traces
 */
public class UdpGraphPanel extends JPanel {    
    private FloatDataProvider dataProvider;
    /**
     * Parallel to labels. Both lists are indexed by the provider's value position and are rebuilt
     * together in initDataProvider.
     */
    private final List<ITrace2D> traces = new ArrayList<ITrace2D>();
    private final List<TraceSelector> labels = new ArrayList<TraceSelector>();
    
    /**
     * Trace2DLtd keeps only the newest 500 points, so at one update per x step the chart shows the
     * last 500 updates.
     */
    private static final int defaultTraceLength = 500; // maximum number of points to keep
    
    /**
     * Colours are picked by index modulo this length. With 19 entries, value 19 reuses the first
     * colour.
     */
    private static final Color[] traceColors = new Color[] {
        new Color(0x88C6FF), // Light blue
        new Color(0xFFFFFF), // White
        new Color(0x56FFEB), // Aquamarine
        new Color(0xFFF314), // Yellow
        new Color(0xFF70F7), // Pink
        new Color(0xFF0000), // Red
        new Color(0xB2FFC5), // Pale green
        new Color(0xF3C2FF), // Lavender
        new Color(0xC1BBA4), // Greyish beige
        new Color(0x3071D5), // Blue
        new Color(0xC20084), // Purple
        new Color(0xFF6A00), // Bright orange
        new Color(0x007F46), // Dark green
        new Color(0xC49256), // Some honeyish
        new Color(0x00FF00), // Pure green
        new Color(0xFFF3A3), // Pale yellow
        new Color(0xFFAA8E), // Salmon
        new Color(0x4C9999), // Pale petrol
        new Color(0xB2E1FF), // Light sky blue
    };
    
    public UdpGraphPanel() {
        this.initComponents();
        // The y axis is fixed to -50..50 and does not rescale, so values outside this band are
        // drawn out of view.
        initChart(this.chart, new Range(-50.0, 50.0d));        
    }
    
    /**
     * Returns current data provider
     * @return Current data provider
     */
    public FloatDataProvider getDataProvider() {
        return dataProvider;
    }
    
    /**
     * Sets data provider of this graph panel
     * @param dataProvider New data provider
     */
    public void setDataProvider(FloatDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        initDataProvider();
    }

    /**
     * Creates checkbox for selection of trace
     * @param index Index of trace
     * @param info Description of trace
     * @return Created checkbox
     */
    private TraceSelector createLabel(int index, String info) {
        // Selection is stored by description text, not position. Values sharing a description
        // share one saved state.
        boolean selected = loadSelection(info);
        TraceSelector lbl = new TraceSelector(index, info);
        // Same colour formula as createTrace, so each checkbox matches the colour of its trace.
        lbl.setForeground(traceColors[index % traceColors.length]);
        lbl.setBackground(Color.black);
        lbl.setOpaque(true);
        lbl.setSelected(selected);
        lbl.addActionListener(lblAction);
        return lbl;
    }
    
    /**
     * Returns current saved selection state
     * @param info Description of value, which state should be returned
     * @return true if value is selected (default: true)
     */
    private boolean loadSelection(String info) {
        // If nothing has been saved for this description, the trace starts selected.
        return (Boolean) GlobalSettings.getValue(TRACE_SECTION, info, true);
    }
    
    /**
     * Saves selection state of specified trace
     * @param position Position of data in provider
     * @param selected Selection state
     */
    private void saveSelection(int position, boolean selected) {
        if (dataProvider == null) {
            return;
        }
        // Positions outside the provider's range are ignored, so nothing is written for them.
        if (position < 0 || position >= dataProvider.getNumberOfValues()) {
            return;
        }
        String info = dataProvider.getDataDescriptions().get(position);
        GlobalSettings.setValue(TRACE_SECTION, info, selected);        
    }

    private ActionListener lblAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof TraceSelector) {
                TraceSelector ts = (TraceSelector) e.getSource();
                saveSelection(ts.getPosition(), ts.isSelected());
                updateTraces();
            }
        }
    };
    
    /**
     * Rebuilds the chart in label order, so trace order follows provider order whatever the order
     * of toggling.
     */
    private void updateTraces() {
        chart.removeAllTraces();
        for (TraceSelector ts: labels) {
            if (ts.isSelected()) {
                chart.addTrace(traces.get(ts.getPosition()));
            }
        }
    }

    /**
     * Creates trace for specified data index
     * @param index Data index
     * @param info Data description
     * @return Created trace
     */
    private ITrace2D createTrace(int index, String info) {
        ITrace2D trace = new Trace2DLtd(defaultTraceLength);
        trace.setColor(traceColors[index % traceColors.length]);
        trace.setName(info);
        return trace;
    }

    /**
     * Initializes trace collection based on current data provider
     */
    private void initDataProvider() {
        // Everything is cleared first, so traces, labels and collected points from a previous
        // provider are dropped. A null provider leaves the panel empty.
        this.selectPanel.removeAll();
        this.chart.removeAllTraces();
        this.traces.clear();
        this.labels.clear();
        if (dataProvider != null) {
            int i = 0;
            for (String info: dataProvider.getDataDescriptions()) {
                ITrace2D trace = createTrace(i, info);                
                TraceSelector label = createLabel(i, info);                
                labels.add(label);
                selectPanel.add(label);
                traces.add(trace);
                // Only traces whose saved state is selected are shown. The rest still collect
                // points in update and appear with their history when ticked.
                chart.addTrace(trace);
                i++;
            }
            updateTraces();
        }        
        // The checkboxes of a panel already shown change in place.
        selectPanel.revalidate();
        selectPanel.repaint();
    }
    
    /**
     * Serves as the x coordinate. It keeps increasing across provider changes, so new traces start
     * at the current count, not at 1.
     */
    private int updateCounter = 0;
    
    /**
     * Adds point to all traces
     */
    public void update() {
        if (dataProvider == null) {
            return;
        }
        updateCounter++;
        int i = 0;
        // Assumes the description list has the same length as when setDataProvider ran, because
        // labels and traces are indexed by the same i.
        for (String info: dataProvider.getDataDescriptions()) {
            float value = dataProvider.getDataValue(i);
            // The checkbox text shows the latest value even while the trace is hidden.
            labels.get(i).setText(info+": "+value);
            traces.get(i).addPoint(new TracePoint2D(updateCounter, value));
            i++;
        }
    }

    /**
     * Init chart2d for specified range policy
     * @param chart Chart2D to init
     * @param yRangePolicy Range policy in y axis
     */
    private static void initChart(Chart2D chart,Range yRangePolicy) {
        chart.setOpaque(true);
        chart.setGridColor(Color.GRAY);
        chart.setBackground(Color.BLACK);
        chart.setForeground(Color.WHITE);
        chart.getAxisX().setPaintScale(true);
        chart.getAxisX().setPaintGrid(true);
        chart.getAxisY().setPaintScale(true);
        chart.getAxisY().setPaintGrid(true);
        chart.getAxisY().getAxisTitle().setTitle("");
        chart.getAxisX().getAxisTitle().setTitle("");
        chart.getAxisY().setRangePolicy(new RangePolicyFixedViewport(yRangePolicy));
        // The final state leaves the y scale unpainted, although grid lines are still drawn.
        chart.getAxisY().setPaintScale(false);
        chart.setPaintLabels(true);
    }
    
    /**
     * Settings section under which per-description selection states are saved.
     */
    private static final String TRACE_SECTION = "[traces]";

    private Chart2D chart;
    private JPanel selectPanel;
    
    private static class TraceSelector extends JCheckBox {
        /**
         * Index into traces and into the provider values. It is fixed at creation.
         */
        private final int position;

        public TraceSelector(int position, String text) {
            super(text);
            this.position = position;
        }

        /**
         * Returns position of this selector
         * @return Position of data connected with this selector
         */
        public int getPosition() {
            return position;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        chart = new Chart2D();
        selectPanel = new JPanel();

        setLayout(new BorderLayout());

        GroupLayout chartLayout = new GroupLayout(chart);
        chart.setLayout(chartLayout);
        chartLayout.setHorizontalGroup(
            chartLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        chartLayout.setVerticalGroup(
            chartLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        add(chart, java.awt.BorderLayout.CENTER);

        // Zero rows means one column with as many rows as there are checkboxes.
        selectPanel.setLayout(new GridLayout(0, 1, 2, 0));
        add(selectPanel, java.awt.BorderLayout.WEST);
    }// </editor-fold>                        

}
