/*
 * Builds one row per threshold and registers each as an int parameter on the StateUpdate's update
 * list. It then starts a Swing timer and the StateUpdate's polling with the same period. Each tick
 * copies the last polled values into the rows. A row's spinner sends user edits through setParam,
 * while values read from the device are set under a flag so they are not sent back.
 * switchExpertMode only stores the mode, and applyExpertMode must follow to show or hide the
 * expert rows.
 */
package zennotra.tb2gui.panels.autobadeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.Mnemos;
import zennotra.tb2basics.ParameterDefinition;
import zennotra.tb2basics.StateUpdate;

/**
 * Editor of a SIP's auto-bad thresholds. Each threshold is a row with a spinner that writes it to
 * the SIP, a bar graph of its value and a bar chart of its recent values, redrawn at the refresh
 * period from what the SIP's StateUpdate reads at the same period. The expert thresholds show in
 * expert mode only.
 */
@SuppressWarnings("serial")
public class AutoBadEditor extends JPanel
{
	private static final String[] THRESHOLDS = { Mnemos.MNEMO_ZTH, Mnemos.MNEMO_PTH, Mnemos.MNEMO_DRW, Mnemos.MNEMO_DRE };
	private static final String[] EXPERT_THRESHOLDS = { Mnemos.MNEMO_DNC, Mnemos.MNEMO_DFC, Mnemos.MNEMO_DRC };
	/** Fixed chart scale while autoscale is off, and the bar graphs' scale. */
	private static final int RANGE = 100;
	/**
	 * Readings each chart keeps. At two pixels per reading it also sets the chart's preferred
	 * width of 120.
	 */
	private static final int HISTORY = 60;

	private final StateUpdate stateUpdate;
	private final List<Row> rows = new ArrayList<>();
	private final Timer timer;
	private boolean expertMode = GlobalSettings.isLocalExpertMode(GlobalSettings.ATTR_THRESHOLD_EXPERT);
	private boolean showChartRange, autoScale;

	public AutoBadEditor(StateUpdate stateUpdate)
	{
		this.stateUpdate = stateUpdate;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		for (String mnemo : THRESHOLDS)
			addRow(mnemo, false);
		for (String mnemo : EXPERT_THRESHOLDS)
			addRow(mnemo, true);
		timer = new Timer(500, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		});
		// The polls get the timer's delay so both run at one period. setBarChartRefreshRate
		// changes both together.
		stateUpdate.startStateUpdate(timer.getDelay());
		timer.start();
		applyExpertMode();
	}

	private void addRow(String mnemo, boolean expert)
	{
		stateUpdate.addParameter(mnemo, ParameterDefinition.TYPE_INT);
		stateUpdate.addToUpdate(mnemo);
		Row row = new Row(mnemo, expert);
		rows.add(row);
		add(row);
	}

	/** Reads every threshold from the StateUpdate into its row. */
	private void refresh()
	{
		// Each tick appends the current value to every row's history whether or not a new reading
		// came, so a chart spans HISTORY ticks.
		for (Row row : rows)
			row.update(stateUpdate.getParam(row.mnemo));
	}

	public void switchExpertMode(boolean expert)
	{
		expertMode = expert;
	}

	public void applyExpertMode()
	{
		for (Row row : rows)
			row.setVisible(expertMode || !row.expert);
		// Revalidate so the layout closes or reopens the space of rows just hidden or shown.
		revalidate();
	}

	public void showBarGraphs(boolean show)
	{
		for (Row row : rows)
			row.graph.setVisible(show);
	}

	public void showBarCharts(boolean show)
	{
		for (Row row : rows)
			row.chart.setVisible(show);
	}

	public void setShowChartRange(boolean show)
	{
		showChartRange = show;
		repaint();
	}

	public void setBarChartAutoScale(boolean auto)
	{
		autoScale = auto;
		repaint();
	}

	/** The period of the charts and of the SIP's polls. */
	public void setBarChartRefreshRate(int period)
	{
		timer.setDelay(period);
		// When polling already runs, startStateUpdate only stores the period, which takes effect
		// from the next poll.
		stateUpdate.startStateUpdate(period);
	}

	public int getBarChartRefreshrate()
	{
		return timer.getDelay();
	}

	/** Writes the thresholds as "mnemo=value" lines. */
	public void save(File file) throws IOException
	{
		Properties values = new Properties();
		for (Row row : rows)
			values.setProperty(row.mnemo, String.valueOf(row.spinner.getValue()));
		try (Writer out = new FileWriter(file)) {
			values.store(out, "Auto-bad thresholds");
		}
	}

	/** Reads thresholds saved with save and writes them to the SIP. */
	public void load(File file) throws IOException
	{
		Properties values = new Properties();
		try (Reader in = new FileReader(file)) {
			values.load(in);
		}
		// Rows missing from the file keep their values. Setting a spinner fires its listener with
		// fromDevice false, so each loaded value is sent to the SIP. A value that is not an
		// integer throws NumberFormatException.
		for (Row row : rows)
			if (values.getProperty(row.mnemo) != null)
				row.spinner.setValue(Integer.valueOf(values.getProperty(row.mnemo).trim()));
	}

	public void quit()
	{
		timer.stop();
		// Stops the polling thread, which then disconnects from the SIP.
		stateUpdate.quit();
	}

	private class Row extends JPanel
	{
		final String mnemo;
		final boolean expert;
		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, -65535, 65535, 1));
		final JProgressBar graph = new JProgressBar(0, RANGE);
		final JComponent chart = new Chart();
		final LinkedList<Integer> history = new LinkedList<>();
		/** True while the spinner shows a value read from the SIP, so it is not written back. */
		boolean fromDevice;

		Row(String mnemo, boolean expert)
		{
			super(new GridLayout(1, 4, 4, 0));
			this.mnemo = mnemo;
			this.expert = expert;
			add(new JLabel(mnemo.toUpperCase()));
			add(spinner);
			add(graph);
			add(chart);
			graph.setStringPainted(true);
			spinner.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					if (!fromDevice)
						stateUpdate.setParam(mnemo, spinner.getValue());
				}
			});
		}

		void update(Object value)
		{
			// Before the first reading getParam gives null, and the row is left as it is.
			if (!(value instanceof Number))
				return;
			int val = ((Number) value).intValue();
			// setValue fires the change listener synchronously. The flag makes that call skip
			// setParam, so a value read from the SIP is not written back to it.
			fromDevice = true;
			spinner.setValue(val);
			fromDevice = false;
			// The bar shows the magnitude, clamped to 0..RANGE by its model, while its text shows
			// the signed value.
			graph.setValue(Math.abs(val));
			graph.setString(String.valueOf(val));
			history.add(val);
			// Drops the oldest reading so at most HISTORY are kept.
			if (history.size() > HISTORY)
				history.removeFirst();
			chart.repaint();
		}

		private class Chart extends JComponent
		{
			Chart()
			{
				setPreferredSize(new Dimension(HISTORY * 2, 30));
			}

			@Override
			protected void paintComponent(Graphics g)
			{
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, getWidth(), getHeight());
				if (history.isEmpty())
					return;
				int scale = RANGE, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
				for (int v : history) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
				// Autoscale uses the largest magnitude in the history, at least 1 so the scale is
				// never zero. For example, the history {-20, 50} gives scale 50.
				if (autoScale)
					scale = Math.max(1, Math.max(Math.abs(min), Math.abs(max)));
				// barWidth is at least 1. At the preferred width of 120 it is 2, so 60 readings
				// fill the chart.
				int mid = getHeight() / 2, barWidth = Math.max(1, getWidth() / HISTORY), x = 0;
				g.setColor(Color.GREEN);
				for (int v : history) {
					// Bar height in pixels from the middle line. With height 30, mid is 15, and at
					// scale 100 a value of 40 gives 40*15/100 = 6 pixels upward. Negative values
					// draw downward from mid.
					int h = v * mid / scale;
					g.fillRect(x, h >= 0 ? mid - h : mid, barWidth, Math.abs(h));
					x += barWidth;
				}
				// Red lines mark the smallest and largest values in the history at the same scale
				// as the bars.
				if (showChartRange) {
					g.setColor(Color.RED);
					g.drawLine(0, mid - max * mid / scale, getWidth(), mid - max * mid / scale);
					g.drawLine(0, mid - min * mid / scale, getWidth(), mid - min * mid / scale);
				}
			}
		}
	}
}
