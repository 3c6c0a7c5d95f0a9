/*
 * Records that the swipe introduction was acknowledged by setting the "btnSwipeIntro1" preference
 * to 1.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

final class SwipeIntroClickListener implements DialogInterface.OnClickListener {
	final TaskProcessMgrActivity activity;

	SwipeIntroClickListener(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// Runs whichever button was pressed, since which is ignored.
		SystemUtils.setIntPref("btnSwipeIntro1", 1, activity);
	}
}
