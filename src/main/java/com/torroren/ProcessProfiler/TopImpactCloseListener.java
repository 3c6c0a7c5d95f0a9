package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Close on the "top impact" explanation of the history list.
 */
final class TopImpactCloseListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	TopImpactCloseListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * No action here: the click only has to close the dialog.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
