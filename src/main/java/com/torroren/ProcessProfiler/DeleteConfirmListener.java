package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * "Yes" in the delete warning: deletes the set and reloads the list.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ListFilesActivity activity;
	final String setName;

	DeleteConfirmListener(final ListFilesActivity pActivity, final String pSetName) {
		activity = pActivity;
		setName = pSetName;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// setName was captured when the dialog was built. Deleting and reloading the list happen
		// in the static helper.
		ListFilesActivity.deleteSet(activity, setName);
	}
}
