package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * "Don't show again" on the storage notice: stores 1 under "btnDontShowAgainStorage", so onCreate skips the notice.
 */
final class StorageDontShowListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	StorageDontShowListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// This key must match the one onCreate reads; renaming one means renaming both.
		SystemUtils.setIntPref("btnDontShowAgainStorage", 1, activity);
	}
}
