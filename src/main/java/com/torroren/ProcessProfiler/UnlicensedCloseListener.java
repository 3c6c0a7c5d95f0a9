package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Close on the unlicensed dialog: ends the app (onResume has already stopped the services).
 */
final class UnlicensedCloseListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	UnlicensedCloseListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Only finish is needed, because the services were already stopped before this dialog
		// appeared.
		activity.finish();
	}
}
