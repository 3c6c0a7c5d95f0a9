package com.torroren.ProcessProfiler;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Charts the AUTO battery readings (level, temperature, voltage) against their time, x in seconds
 * since the epoch. Above 80 readings queryBatteryTrend folds them to one row per hour and
 * hourlyView makes the time labels show the hour. No readings shows a notice instead.
 */
public class BatteryDetailsChartActitivty extends SherlockActivity {
	/** True when the charts show one row per hour; the chart classes read it for their labels. */
	boolean hourlyView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_charts);

		try {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.ns_menu_snippet20);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}

		// Empty arrays, so a failed query leads to the no-data notice below, never to a null
		// array.
		GraphViewData[] level = new GraphViewData[0];
		GraphViewData[] temperature = new GraphViewData[0];
		GraphViewData[] voltage = new GraphViewData[0];
		try {
			ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();
			int rows = ProfilerDatabase.countRows("select count(*) from torroren_battery where set_name='AUTO'");
			// queryBatteryTrend gets the same count, so the hourly labels and the hourly rows go
			// together.
			hourlyView = rows > 80;
			Cursor c = ProfilerDatabase.queryBatteryTrend(rows);
			int count = c.getCount();
			level = new GraphViewData[count];
			temperature = new GraphViewData[count];
			voltage = new GraphViewData[count];
			// Each pass reads the current row and then moves on, so the cursor has to be on its
			// first row already.
			for (int i = 0; i < count; i++) {
				// date_time_number is in milliseconds
				double x = c.getLong(c.getColumnIndex("date_time_number")) / 1000L;
				level[i] = new GraphViewData(x, c.getDouble(c.getColumnIndex("level")));
				// the battery gives tenths of a degree C
				temperature[i] = new GraphViewData(x, c.getDouble(c.getColumnIndex("temperature")) / 10d);
				voltage[i] = new GraphViewData(x, c.getDouble(c.getColumnIndex("voltage")));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}

		// Also reached when the query threw, because the arrays are then still empty.
		if (level.length == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.information));
			builder.setMessage(getString(R.string.batteryChartNoData));
			builder.setNeutralButton(getString(R.string.OK), null);
			builder.show();
			return;
		}

		showGraph(R.id.graphTrend1, new BatteryGraphView(this, this, getString(R.string.g2ChartBattLevel)),
				new GraphViewSeries(getString(R.string.g2ChartBattLevel),
						new GraphViewSeriesStyle(Color.rgb(0x38, 0xB9, 0x00), 3), level));
		showGraph(R.id.graphTrend2, new BatteryBarChart(this, this, getString(R.string.g2ChartBattTemp)),
				new GraphViewSeries(getString(R.string.g2ChartBattTemp),
						new GraphViewSeriesStyle(Color.rgb(0xE8, 0x17, 0x09), 3), temperature));
		BarGraphView voltageGraph = new BarGraphView(this, getString(R.string.g2ChartBattVoltage), false);
		voltageGraph.setCustomLabelFormatter(new ChartLabelFormatter(this));
		showGraph(R.id.graphTrend3, voltageGraph, new GraphViewSeries(getString(R.string.g2ChartBattVoltage),
				new GraphViewSeriesStyle(Color.rgb(0x33, 0x66, 0xCC), 3), voltage));

		// Shown until its OK is pressed; in the free version it also offers the Pro version's store page.
		if (SystemUtils.getIntPref("batterytempreminder", this, 0) == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.information));
			String message = getString(R.string.g2BatteryReminder);
			if (BigBrotherActivity.isFreeVersion) {
				message += "\n\n" + getString(R.string.g2ProPrompt);
				builder.setPositiveButton(getString(R.string.g2GetPro), new OpenUrlClickListener(this));
			}
			builder.setMessage(message);
			builder.setNeutralButton(getString(R.string.OK), new ReminderClickListener(this));
			builder.show();
		}
	}

	/**
	 * Draws one series in the given container, with its time labels under the bars.
	 */
	private void showGraph(int layoutId, GraphView graphView, GraphViewSeries series) {
		graphView.addSeries(series);
		graphView.setShowLegend(false);
		graphView.getGraphViewStyle().setNumHorizontalLabels(4);
		LinearLayout graphLayout = (LinearLayout) findViewById(layoutId);
		// Clearing the container first means a second call replaces the chart instead of stacking
		// another one.
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Every item counts as handled, not only home.
		return true;
	}
}
