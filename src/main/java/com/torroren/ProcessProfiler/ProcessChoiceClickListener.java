/*
 * Maps a choice-list selection to an action number and performs it on the entry, after closing the
 * dialog.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

 final class ProcessChoiceClickListener implements DialogInterface.OnClickListener {
	final ProcessEntry item;
	final boolean isIgnoring;
	final TaskProcessMgrActivity activity;

	ProcessChoiceClickListener(TaskProcessMgrActivity pActivity, boolean pIsIgnoring, ProcessEntry pEntry) {
		this.activity = pActivity;
		this.isIgnoring = pIsIgnoring;
		this.item = pEntry;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Choices are zero-based and actions one-based: which 1 becomes action 2.
		int i = 1 + which;
		// For an ignored entry, actions 2 and 4 are skipped and the dialog simply closes.
		if ((!this.isIgnoring) || ((i != 2) && (i != 4)))
			activity.performAction(this.item, i);
	}
}
