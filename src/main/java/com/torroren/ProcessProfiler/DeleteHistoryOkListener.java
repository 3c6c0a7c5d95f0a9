/*
 * Built by the history swipe with the swiped row's package name, which is bound as the delete's
 * only argument, so just that package's rows in torroren_analysis are removed.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * OK on the delete-from-history dialog: deletes every recorded row of the package and reloads the
 * history list.
 */
final class DeleteHistoryOkListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;
	final String packageName;

	DeleteHistoryOkListener(BigBrotherActivity pActivity, String pPackageName) {
		activity = pActivity;
		packageName = pPackageName;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		try {
			ProfilerDatabase.getInstance(activity).getWritableDatabase().delete(
					"torroren_analysis", "package_name=?", new String[] { packageName });
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		// Runs whether or not the delete threw, since the exception is caught and only logged
		// above.
		activity.refreshProcessList();
	}
}
