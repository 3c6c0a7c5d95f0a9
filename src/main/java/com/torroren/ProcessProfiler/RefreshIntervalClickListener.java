/*
 * Stores the selected index as the "refresh_interval" extra on the shared settings intent, closes
 * the dialog and applies it.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;

 final class RefreshIntervalClickListener implements DialogInterface.OnClickListener {
	final Intent intent;
	final TaskProcessMgrActivity.ProcessSettings settings;

	RefreshIntervalClickListener(TaskProcessMgrActivity.ProcessSettings pSettings, Intent pIntent) {
		settings = pSettings;
		intent = pIntent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The index is stored as given; ProcessListHandler maps 0, 1 and 2 to 1, 2 and 4 seconds.
		intent.putExtra("refresh_interval", which);
		dialog.dismiss();
		settings.applyRefreshInterval();
	}
}
