package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * "Cancel" in the delete warning: closes the dialog and keeps the set.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
	final ListFilesActivity activity;

	DeleteCancelListener(final ListFilesActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// Only closes the dialog; no database change happens on this path.
		dialog.dismiss();
	}
}
