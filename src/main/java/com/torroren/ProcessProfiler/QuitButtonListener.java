package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Quit button of the unlicensed dialog: stops the services and ends the activity.
 */
final class QuitButtonListener implements DialogInterface.OnClickListener {
	final LicenseCheckActivity activity;

	QuitButtonListener(LicenseCheckActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Services stop first, so none keeps running once the activity ends.
		activity.stopServices();
		activity.finish();
	}
}
