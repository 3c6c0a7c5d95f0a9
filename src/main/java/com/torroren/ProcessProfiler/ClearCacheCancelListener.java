package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Cancel on the clear-device-cache warning: closes it without clearing.
 */
final class ClearCacheCancelListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	ClearCacheCancelListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Nothing to do: AlertDialog buttons close the dialog themselves, so no clearing happens.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
