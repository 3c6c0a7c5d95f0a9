package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Cancel on the repeated clear-device-cache warning: closes it without clearing.
 */
final class ForceCacheCancelListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	ForceCacheCancelListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Nothing to do: the button closes the dialog itself, so nothing is cleared.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
