package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on the unlicensed dialog: stops the services and ends the activity, as the quit button
 * does. Other keys go on to the dialog.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	final LicenseCheckActivity activity;

	BackKeyListener(LicenseCheckActivity pActivity) {
		activity = pActivity;
	}

	public final boolean onKey(DialogInterface paramDialogInterface,
			int keyCode, KeyEvent event) {
		// Returning false lets the dialog handle every other key as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		activity.stopServices();
		activity.finish();
		// True consumes the back key, so the dialog does not also handle it.
		return true;
	}
}
