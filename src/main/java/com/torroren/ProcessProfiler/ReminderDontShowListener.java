package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * "Don't show again" on a reminder dialog: stores 1 under the reminder's key, so it is not shown again.
 */
final class ReminderDontShowListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;
	final String prefKey;

	ReminderDontShowListener(BigBrotherActivity pActivity, String pPrefKey) {
		activity = pActivity;
		prefKey = pPrefKey;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// The key comes from the dialog, so one listener class serves every reminder.
		SystemUtils.setIntPref(prefKey, 1, activity);
	}
}
