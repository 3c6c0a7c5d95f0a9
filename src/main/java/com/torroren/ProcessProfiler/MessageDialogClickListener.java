package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * OK on the report's information dialog: does nothing beyond the default dismissal.
 */
final class MessageDialogClickListener implements DialogInterface.OnClickListener {
	final ReportActivity activity;

	MessageDialogClickListener(ReportActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Nothing to do here: an AlertDialog button dismisses the dialog once its listener returns.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {

	}
}
