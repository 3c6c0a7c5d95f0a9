package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Cancel on the delete-from-history dialog: closes it, nothing is deleted.
 */
final class DeleteHistoryCancelListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	DeleteHistoryCancelListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
