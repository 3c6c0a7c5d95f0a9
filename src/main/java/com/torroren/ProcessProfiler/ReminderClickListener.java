/*
 * Stores 1 under the "batterytempreminder" preference through SystemUtils, using the activity as
 * the context.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

final class ReminderClickListener implements DialogInterface.OnClickListener {
	final BatteryDetailsChartActitivty activity;

	ReminderClickListener(final BatteryDetailsChartActitivty activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The same value is stored whichever dialog button was pressed.
		SystemUtils.setIntPref("batterytempreminder", 1, activity);
	}
}
