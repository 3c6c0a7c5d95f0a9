package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Close on the info dialog; the dialog dismisses itself.
 */
final class InfoCloseListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	InfoCloseListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Empty: AlertDialog closes itself on any button, and nothing is stored.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
