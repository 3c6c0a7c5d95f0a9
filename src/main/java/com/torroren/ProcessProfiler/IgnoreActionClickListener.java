/*
 * Stores the chosen index as the "ignore_action" extra on the shared settings intent, closes the
 * dialog, then applies the setting.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;

final class IgnoreActionClickListener implements DialogInterface.OnClickListener {
	final Intent intent;
	final TaskProcessMgrActivity.ProcessSettings settings;

	IgnoreActionClickListener(TaskProcessMgrActivity.ProcessSettings pSettings, Intent pIntent) {
		settings = pSettings;
		intent = pIntent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The extra is written before applyIgnoreAction runs, so that call sees the new value.
		intent.putExtra("ignore_action", which);
		dialog.dismiss();
		settings.applyIgnoreAction();
	}
}
