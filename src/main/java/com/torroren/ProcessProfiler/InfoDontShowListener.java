package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * "Don't show again" on the info dialog: stores 1 under "btnDontShowAgain", so startRecording skips its notice.
 */
final class InfoDontShowListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	InfoDontShowListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// Stored as an int pref under this exact key, which startRecording reads back by name.
		SystemUtils.setIntPref("btnDontShowAgain", 1, activity);
	}
}
