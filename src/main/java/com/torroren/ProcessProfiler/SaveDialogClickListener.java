package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * OK on the dialog naming the saved report's path: does nothing beyond the default dismissal.
 */
final class SaveDialogClickListener implements DialogInterface.OnClickListener {
	final ReportActivity activity;

	SaveDialogClickListener(ReportActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Empty: the AlertDialog closes itself once this listener returns.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {

	}
}
