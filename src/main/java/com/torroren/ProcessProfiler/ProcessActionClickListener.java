/*
 * Dialog button listener that performs a fixed action on a fixed entry, both set at construction.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

 final class ProcessActionClickListener implements DialogInterface.OnClickListener {
	final int action;
	final ProcessEntry item;
	final TaskProcessMgrActivity activity;

	ProcessActionClickListener(TaskProcessMgrActivity pActivity, ProcessEntry pEntry, int pAction) {
		this.activity = pActivity;
		this.item = pEntry;
		this.action = pAction;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button this listener is attached to runs the
		// same action.
		activity.performAction(this.item, this.action);
	}
}
