package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * OK on the clear-device-cache warning: asks the system to free its app caches.
 */
final class ClearCacheOkListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	ClearCacheOkListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// ForceCacheOkListener makes the same call; the two differ only in which warning offered
		// them.
		SystemUtils.triggerCacheClear(activity);
	}
}
