package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * OK on the "no recordings yet" dialog; the dialog dismisses itself.
 */
final class NoRecordingsListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	NoRecordingsListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Left empty: the AlertDialog dismisses itself after this listener returns.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
