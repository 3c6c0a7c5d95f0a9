package com.torroren.ProcessProfiler;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Charts the AUTO CPU readings (temperature in the unit the settings choose, frequency, use)
 * against their time, x in seconds since the epoch. Above 80 readings queryCpuTempTrend folds them
 * to one row per hour and hourlyView makes the time labels show the hour. No readings shows a
 * notice instead.
 */
public class CPUTempDetailsChartActitivty extends SherlockActivity {
	/** True when the charts show one row per hour; TimeLabelFormatter reads it. */
	boolean hourlyView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_charts);

		try {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.ns_menu_snippet19);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}

		// Read once, on create; a changed setting applies the next time the screen opens.
		boolean fahrenheit = BigBrotherActivity.tempFormat == BigBrotherActivity.tempFahrenheit;
		GraphViewData[] temperature = new GraphViewData[0];
		GraphViewData[] frequency = new GraphViewData[0];
		GraphViewData[] usage = new GraphViewData[0];
		try {
			ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();
			int rows = ProfilerDatabase.countRows("select count(*) from torroren_cputemp where set_name='AUTO'");
			// queryCpuTempTrend gets the same count, so the hourly labels and the hourly rows go
			// together.
			hourlyView = rows > 80;
			Cursor c = ProfilerDatabase.queryCpuTempTrend(rows);
			int count = c.getCount();
			temperature = new GraphViewData[count];
			frequency = new GraphViewData[count];
			usage = new GraphViewData[count];
			// Each pass reads the current row and then moves on, so the cursor has to be on its
			// first row already.
			for (int i = 0; i < count; i++) {
				// date_time_number is in milliseconds
				double x = c.getLong(c.getColumnIndex("date_time_number")) / 1000L;
				// Stored in Celsius; it is converted only for the chart.
				int celsius = c.getInt(c.getColumnIndex("cpu_temp"));
				temperature[i] = new GraphViewData(x, fahrenheit ? SystemUtils.celsiusToFahrenheit(celsius) : celsius);
				frequency[i] = new GraphViewData(x, c.getDouble(c.getColumnIndex("cpu_freq")));
				usage[i] = new GraphViewData(x, c.getDouble(c.getColumnIndex("cpu_usage")));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}

		// Also reached when the query threw, because the arrays are then still empty.
		if (temperature.length == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.information));
			// The battery chart's no-data text serves here as well.
			builder.setMessage(getString(R.string.batteryChartNoData));
			builder.setNeutralButton(getString(R.string.OK), null);
			builder.show();
			return;
		}

		// The title carries the unit, since the values change with the setting.
		showGraph(R.id.graphTrend1, getString(R.string.g2ChartCpuTemp) + (fahrenheit ? " [F]" : " [C]"),
				Color.rgb(0xE8, 0x17, 0x09), temperature);
		showGraph(R.id.graphTrend2, getString(R.string.g2ChartCpuFreq), Color.rgb(0x33, 0x66, 0xCC), frequency);
		showGraph(R.id.graphTrend3, getString(R.string.g2ChartCpuUsage), Color.rgb(0x38, 0xB9, 0x00), usage);

		// Shown until its OK is pressed; in the free version it also offers the Pro version's store page.
		if (SystemUtils.getIntPref("cputempreminder", this, 0) == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.information));
			String message = getString(R.string.g2CpuTempReminder);
			if (BigBrotherActivity.isFreeVersion) {
				message += "\n\n" + getString(R.string.g2ProPrompt);
				builder.setPositiveButton(getString(R.string.g2GetPro), new OpenUrlClickListener(this));
			}
			builder.setMessage(message);
			builder.setNeutralButton(getString(R.string.OK), new CpuReminderClickListener(this));
			builder.show();
		}
	}

	/**
	 * Draws one series as bars in the given container, titled, with its time labels under the bars.
	 */
	private void showGraph(int layoutId, String title, int color, GraphViewData[] values) {
		BarGraphView graphView = new BarGraphView(this, title, false);
		graphView.addSeries(new GraphViewSeries(title, new GraphViewSeriesStyle(color, 3), values));
		graphView.setCustomLabelFormatter(new TimeLabelFormatter(this));
		graphView.setShowLegend(false);
		graphView.getGraphViewStyle().setNumHorizontalLabels(4);
		LinearLayout graphLayout = (LinearLayout) findViewById(layoutId);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	/**
	 * X labels are the reading's time (seconds since the epoch), with the hour only in the hourly
	 * view; Y labels use the default format.
	 */
	static final class TimeLabelFormatter implements CustomLabelFormatter {
		final CPUTempDetailsChartActitivty activity;

		TimeLabelFormatter(CPUTempDetailsChartActitivty pActivity) {
			activity = pActivity;
		}

		public final String formatLabel(double value, boolean isValueX) {
			if (!isValueX) {
				// Null makes GraphView use its own format for the Y values.
				return null;
			}
			// The minutes are always printed as 00 in the hourly view, since each row stands for a
			// whole hour.
			String format = activity.hourlyView ? "MM/dd(HH:00)" : "HH:mm:ss";
			// The cast before the multiplication drops any fraction of a second, e.g. 1700000000.7
			// gives 1700000000000 ms.
			return new SimpleDateFormat(format).format(new Date((long) value * 1000));
		}
	}

	/**
	 * OK on the CPU chart's notice: stores 1 under "cputempreminder", so it is not shown again.
	 */
	static final class CpuReminderClickListener implements DialogInterface.OnClickListener {
		final CPUTempDetailsChartActitivty activity;

		CpuReminderClickListener(CPUTempDetailsChartActitivty pActivity) {
			activity = pActivity;
		}

		public final void onClick(DialogInterface dialog, int which) {
			// onCreate shows the notice only while this value is still at its default 0.
			SystemUtils.setIntPref("cputempreminder", 1, activity);
		}
	}
}
