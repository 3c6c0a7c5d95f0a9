/*
 * Sets the preference named by the key given at construction to 1, whichever button was pressed.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

final class TipActionClickListener implements DialogInterface.OnClickListener {
	final TaskProcessMgrActivity activity;
	final String actionTag;

	TipActionClickListener(TaskProcessMgrActivity pActivity, String pPrefKey) {
		activity = pActivity;
		actionTag = pPrefKey;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Setting "btnKillTask1" or "btnIgnoreTask2" to 1 makes ProcessActionCallback act without
		// asking for confirmation.
		SystemUtils.setIntPref(actionTag, 1, activity);
	}
}
