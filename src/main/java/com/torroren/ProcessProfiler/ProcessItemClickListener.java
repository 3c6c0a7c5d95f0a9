package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Takes the list row when the dialog is built, so a refresh that reorders the list while the
 * dialog is open does not change the entry acted on.
 */
final class ProcessItemClickListener implements DialogInterface.OnClickListener {
	final int action;
	final TaskProcessMgrActivity activity;
	final int position;
	final ProcessEntry entry;

	ProcessItemClickListener(TaskProcessMgrActivity pActivity,
			int pPosition, int pAction) {
		activity = pActivity;
		position = pPosition;
		action = pAction;
		entry = (ProcessEntry) activity.listView.getItemAtPosition(position);
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.performAction(entry, action);
	}
}
