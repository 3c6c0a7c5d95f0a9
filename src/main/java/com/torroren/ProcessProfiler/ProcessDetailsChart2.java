/*
 * Shows graphs for a single process. onCreate reads the process and set names from the Intent,
 * opens the shared ProfilerDatabase and walks the sample cursor once, filling four value arrays
 * and a parallel array of time labels, all indexed by sample position. showGraph then builds one
 * scrollable bar graph per container: CPU alone, memory alone, and received and sent bytes
 * together. All three graphs share one SampleTimeFormatter, so each x position maps back to the
 * same sample time on every graph.
 */
package com.torroren.ProcessProfiler;

import android.app.ActionBar;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Graphs one process's CPU %, memory and network over its samples (extras "process_name" and
 * "set_name"; an empty set name takes the samples of every set). A process without samples shows a
 * notice instead.
 */
public class ProcessDetailsChart2 extends SherlockActivity {

	String processName;
	String setName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.process_details_chart);
		processName = this.getIntent().getStringExtra("process_name");
		setName = this.getIntent().getStringExtra("set_name");

		// A failure while styling the action bar is only logged; the charts still load.
		try {
			final ActionBar actionBar = this.getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.ShowGraphs);
			actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_background));
			actionBar.setIcon(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}

		((TextView) this.findViewById(R.id.txtChartProcess)).setText(processName + "\n"
				+ (setName.length() > 0 ? setName : this.getString(R.string.g1ChartAllSets)));

		// getInstance is called with this context before the static open and query calls; its
		// return value is not kept.
		ProfilerDatabase.getInstance(this);
		ProfilerDatabase.open();
		final Cursor c = ProfilerDatabase.queryProcessSamples(processName, setName, "", "");
		final int count = c.getCount();
		// With no rows the cursor is closed at once and the notice replaces the chart layout, so
		// no graph is built.
		if (count == 0) {
			c.close();
			this.findViewById(R.id.txtChartNoData).setVisibility(View.VISIBLE);
			this.findViewById(R.id.layoutCharts).setVisibility(View.GONE);
			return;
		}

		// The x value is the sample's position; its label is the sample's time.
		final GraphViewData[] cpu = new GraphViewData[count];
		final GraphViewData[] mem = new GraphViewData[count];
		final GraphViewData[] rx = new GraphViewData[count];
		final GraphViewData[] tx = new GraphViewData[count];
		final String[] times = new String[count];
		final SimpleDateFormat dbFormat = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.ENGLISH);
		final SimpleDateFormat labelFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
		// Each pass reads the current row before moveToNext, so the loop relies on the query
		// returning a cursor already on its first row.
		for (int i = 0; i < count; i++) {
			cpu[i] = new GraphViewData(i, c.getDouble(c.getColumnIndex("pct_cpu")));
			// memoryKB is shown in MB
			mem[i] = new GraphViewData(i, c.getDouble(c.getColumnIndex("memoryKB")) / 1024d);
			rx[i] = new GraphViewData(i, c.getDouble(c.getColumnIndex("net_rx")));
			tx[i] = new GraphViewData(i, c.getDouble(c.getColumnIndex("net_tx")));
			times[i] = c.getString(c.getColumnIndex("date_time"));
			try {
				// The assignment only happens once parsing and formatting succeed, so on a
				// ParseException times[i] keeps the raw stored text.
				times[i] = labelFormat.format(dbFormat.parse(times[i]));
			} catch (ParseException e) {
				// the stored text is shown as it is
			}
			c.moveToNext();
		}
		c.close();

		// One formatter instance serves all three graphs because they share the same x positions.
		final SampleTimeFormatter formatter = new SampleTimeFormatter(times);
		showGraph(R.id.graphProcCpu, formatter, new GraphViewSeries(this.getString(R.string.g1ChartCpu),
				new GraphViewSeriesStyle(Color.rgb(0x38, 0xB9, 0x00), 3), cpu));
		showGraph(R.id.graphProcMem, formatter, new GraphViewSeries(this.getString(R.string.g1ChartMem),
				new GraphViewSeriesStyle(Color.rgb(0x33, 0x66, 0xCC), 3), mem));
		showGraph(R.id.graphProcNet, formatter,
				new GraphViewSeries(this.getString(R.string.g1ChartRx), new GraphViewSeriesStyle(Color.rgb(0xEC, 0xA2, 0x20), 3), rx),
				new GraphViewSeries(this.getString(R.string.g1ChartTx), new GraphViewSeriesStyle(Color.rgb(0xB9, 0x46, 0x1C), 3), tx));
	}

	/**
	 * Draws the series as bars in the given container, y from 0 to the highest value, 30 samples
	 * per screen and scrollable; a legend only when there is more than one series.
	 */
	private void showGraph(final int layoutId, final SampleTimeFormatter formatter,
			final GraphViewSeries... seriesList) {
		final BarGraphView graphView = new BarGraphView(this, "", false);
		for (final GraphViewSeries series : seriesList) {
			graphView.addSeries(series);
		}
		graphView.setCustomLabelFormatter(formatter);
		// Only the network graph passes two series, so only it gets a legend.
		graphView.setShowLegend(seriesList.length > 1);
		graphView.setScrollable(true);
		graphView.getGraphViewStyle().setNumHorizontalLabels(4);
		// Y runs from 0 to the largest value. The floor of 1 gives a series of all zeros, such as
		// a process with no traffic, an axis from 0 to 1 instead of an empty range; getMaxY is
		// read after the series are added.
		graphView.setManualYAxisBounds(Math.max(graphView.getMaxY(), 1d), 0d);
		// A viewport starting at 0 with size 29 spans positions 0 to 29, which is thirty bars.
		// With 30 or fewer samples the whole series is shown.
		if (formatter.times.length > 30) {
			graphView.setViewPort(0, 29);
		}

		final LinearLayout graphLayout = (LinearLayout) this.findViewById(layoutId);
		// Clearing the container first keeps a repeated call from stacking a second graph.
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		// Up acts as Back; every item is reported as handled.
		return true;
	}

	/**
	 * X labels are the time of the sample at that position; Y labels use the default format.
	 */
	static final class SampleTimeFormatter implements CustomLabelFormatter {
		final String[] times;

		SampleTimeFormatter(final String[] sampleTimes) {
			times = sampleTimes;
		}

		@Override
		public final String formatLabel(final double value, final boolean isValueX) {
			if (!isValueX) {
				return null;
			}
			// X values can fall between samples while scrolling, so rounding picks the nearest
			// one: 2.6 labels with times[3]. Positions outside the array get an empty label.
			final int index = (int) Math.round(value);
			return index >= 0 && index < times.length ? times[index] : "";
		}
	}
}
