/*
 * Dialog button listener with an empty onClick; the dialog closes through its own button handling.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {
	final TaskProcessMgrActivity activity;

	NeutralClickListener(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
