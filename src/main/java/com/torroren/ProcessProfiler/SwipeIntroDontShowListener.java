package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * "Don't show again" on the swipe intro: stores 1 under the given key, so the intro is not shown again.
 */
final class SwipeIntroDontShowListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;
	final String prefKey;

	SwipeIntroDontShowListener(BigBrotherActivity pActivity, String pPrefKey) {
		activity = pActivity;
		prefKey = pPrefKey;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// Same key the caller checks for 0 before showing the intro; storing 1 stops it.
		SystemUtils.setIntPref(prefKey, 1, activity);
	}
}
