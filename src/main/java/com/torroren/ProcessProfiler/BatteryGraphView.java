package com.torroren.ProcessProfiler;

import android.content.Context;

import com.jjoe64.graphview.BarGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BatteryGraphView extends BarGraphView {
	final BatteryDetailsChartActitivty activity;

	BatteryGraphView(final BatteryDetailsChartActitivty activity,
			final Context context, final String label) {
		super(context, label, false);
		this.activity = activity;
	}

	/**
	 * Shows time on X axis; Y axis labels use the default format.
	 * 
	 * @param value
	 * @return label text to display
	 */
	@Override
	protected final String formatLabel(final double value,
			final boolean isValueX) {
		String text = null;

		if (isValueX) {
			String format = "HH:mm:ss";
			if (activity.hourlyView)
				format = "MM/dd(HH:00)";
			// X values are seconds; casting drops fractions, so 90.9 formats as 90 seconds.
			text = new SimpleDateFormat(format)
					.format(new Date((long) value * 1000));
		} else {
			text = super.formatLabel(value, isValueX);
		}

		return text;
	}
}
