package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Resolves the list row at click time, so the entry acted on is whatever occupies that position
 * when the button is pressed.
 */
final class ProcessItemClickListener implements DialogInterface.OnClickListener {
	final int action;
	final TaskProcessMgrActivity activity;
	final int position;

	ProcessItemClickListener(TaskProcessMgrActivity pActivity,
			int pPosition, int pAction) {
		activity = pActivity;
		position = pPosition;
		action = pAction;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		ProcessEntry pEntry = (ProcessEntry) activity.listView.getItemAtPosition(position);
		activity.performAction(pEntry, action);
	}
}
