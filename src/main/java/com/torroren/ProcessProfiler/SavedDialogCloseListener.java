package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Close button of the "file saved" dialog: does nothing beyond the default dismissal.
 */
final class SavedDialogCloseListener implements DialogInterface.OnClickListener {
	final DeviceConfigurationActivity activity;

	SavedDialogCloseListener(DeviceConfigurationActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Empty: the AlertDialog closes itself after this listener returns.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {

	}
}
