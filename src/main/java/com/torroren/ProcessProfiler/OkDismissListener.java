/*
 * Called for any button on the dialog, whichever value which holds; the click closes that dialog
 * through its dismiss method.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * OK on a message dialog: dismisses it.
 */
final class OkDismissListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	OkDismissListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}
}
