package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Cancel on a reminder dialog: closes it; the reminder shows again next time.
 */
final class ReminderCancelListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	ReminderCancelListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Stores nothing, so the reminder's key stays unset and it shows again.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
