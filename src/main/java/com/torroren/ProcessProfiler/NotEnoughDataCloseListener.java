package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Close on the "not enough data" explanation of the history list.
 */
final class NotEnoughDataCloseListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	NotEnoughDataCloseListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Left empty: the AlertDialog dismisses itself once this listener returns.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
