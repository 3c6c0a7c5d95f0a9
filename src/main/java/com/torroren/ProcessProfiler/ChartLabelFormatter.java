package com.torroren.ProcessProfiler;

import com.jjoe64.graphview.CustomLabelFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ChartLabelFormatter implements CustomLabelFormatter {
	final BatteryDetailsChartActitivty activity;

	ChartLabelFormatter(final BatteryDetailsChartActitivty activity) {
		this.activity = activity;
	}

	/**
	 * Format X axis labels as time; Y axis labels use the default.
	 * 
	 * @param value
	 *            value to format label for
	 * @param isValueX
	 *            if the label is for a value for X coordinate, as opposed to Y
	 *            coordinate
	 */
	@Override
	public final String formatLabel(final double value, final boolean isValueX) {
		String label = null;

		// Y labels return null, which the graph library takes as a request to use its default
		// format.
		if (isValueX == true) {
			String format = "HH:mm:ss";
			if (activity.hourlyView)
				format = "MM/dd(HH:00)";

			// The value is in seconds since the epoch; 60.0 becomes one minute after it, in the
			// device's local time.
			label = new SimpleDateFormat(format)
					.format(new Date((long) value * 1000));

		}

		return label;
	}
}
