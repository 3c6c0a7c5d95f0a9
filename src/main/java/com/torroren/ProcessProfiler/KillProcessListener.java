package com.torroren.ProcessProfiler;

import android.content.Context;
import android.content.DialogInterface;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * OK on the kill warning: kills the process and stores 1 under "killBtnDontShowAgain", so later
 * stops run without the warning.
 */
final class KillProcessListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;
	final Context context;
	final String pid;
	final String processName;

	KillProcessListener(BigBrotherActivity pActivity, Context pContext, String pPid,
			String pProcessName) {
		activity = pActivity;
		// The kill uses this context, while the pref is written through the activity.
		context = pContext;
		pid = pPid;
		processName = pProcessName;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// Stored before the kill, so the warning is skipped next time even if the kill fails.
		SystemUtils.setIntPref("killBtnDontShowAgain", 1, activity);
		SystemUtils.killProcessFromUi(pid, processName, context);
	}
}
