/*
 * Builds X-axis bar-chart labels as clock times taken from epoch-second values, with the pattern
 * chosen by the owning activity's hourlyView flag. Y-axis values get one decimal place.
 */
package com.torroren.ProcessProfiler;

import android.content.Context;

import com.jjoe64.graphview.BarGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BatteryBarChart extends BarGraphView {
	final BatteryDetailsChartActitivty activity;

	BatteryBarChart(BatteryDetailsChartActitivty chartActivity, Context context, String title)
	{
		super(context, title, false);
		this.activity = chartActivity;
	}

	@Override
	protected final String formatLabel(double value, boolean isValueX)
	{
	    String str = null;
	    if (isValueX == true)
	    {
	      String temp = "HH:mm:ss";
	      if (this.activity.hourlyView)
	        temp = "MM/dd(HH:00)";
	      // The value is in seconds, so it is multiplied by 1000 for Date's milliseconds. The
	      // hourly pattern fixes minutes at ":00", so bars of the same hour share a label.
	      str = new SimpleDateFormat(temp).format(new Date(1000L * (long)value));
	    }
	    else
	    {
	      // One decimal place, so 42.7 shows "42.7".
	      str = String.format("%.1f", value);
	    }

	    return str;
	}
}
