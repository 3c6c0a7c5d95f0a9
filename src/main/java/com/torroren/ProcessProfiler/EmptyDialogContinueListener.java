package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * "Continue" in the no-data dialog: leaves the recorded sets screen.
 */
final class EmptyDialogContinueListener implements DialogInterface.OnClickListener {
	final ListFilesActivity activity;

	EmptyDialogContinueListener(final ListFilesActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// With no sets there is nothing to show, so the screen closes instead of staying empty.
		activity.finish();
	}
}
