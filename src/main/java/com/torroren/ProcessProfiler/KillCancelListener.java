package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Cancel on the kill warning: closes it, the process is left running.
 */
final class KillCancelListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	KillCancelListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
