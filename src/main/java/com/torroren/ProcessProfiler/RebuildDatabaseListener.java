package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * "Yes" on the delete-all-data question: recreates the database tables and reloads the history
 * list, which is then empty.
 */
final class RebuildDatabaseListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	RebuildDatabaseListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		SystemUtils.rebuildDatabase(activity);
		// The list is reloaded after the rebuild so it drops the sets that are gone.
		activity.refreshProcessList();
	}
}
