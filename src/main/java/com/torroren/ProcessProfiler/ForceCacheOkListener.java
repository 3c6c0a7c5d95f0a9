package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * OK on the repeated clear-device-cache warning: clears again although the last clear was less than
 * 5 minutes ago.
 */
final class ForceCacheOkListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	ForceCacheOkListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// No time check here; this dialog is only the second warning and the user confirmed again.
		SystemUtils.triggerCacheClear(activity);
	}
}
