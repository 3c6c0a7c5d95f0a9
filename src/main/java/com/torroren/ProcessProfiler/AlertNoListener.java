package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * "No" on a free-version notice: closes it; the dialog dismisses itself.
 */
final class AlertNoListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	AlertNoListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Empty on purpose: the button press alone closes the dialog.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
