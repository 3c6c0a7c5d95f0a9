/*
 * Stores the selected index as the "default_tap_action" extra on the shared settings intent,
 * closes the dialog, then applies the setting.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;

 final class TapActionClickListener implements DialogInterface.OnClickListener {
	final TaskProcessMgrActivity.ProcessSettings settings;
	final Intent intent;

	TapActionClickListener(TaskProcessMgrActivity.ProcessSettings pSettings, Intent pIntent) {
		settings = pSettings;
		intent = pIntent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		intent.putExtra("default_tap_action", which);
		dialog.dismiss();
		settings.applyTapAction();
	}
}
