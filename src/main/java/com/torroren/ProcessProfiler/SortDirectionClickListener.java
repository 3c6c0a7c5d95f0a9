/*
 * Turns the sort-direction choice into a comparator multiplier, stores it in the settings intent,
 * closes the dialog and applies it.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;

final class SortDirectionClickListener implements DialogInterface.OnClickListener {
	final Intent intent;
	final TaskProcessMgrActivity.ProcessSettings settings;

	SortDirectionClickListener(TaskProcessMgrActivity.ProcessSettings pSettings, Intent pIntent) {
		settings = pSettings;
		intent = pIntent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		int i;
		// The first choice becomes 1, which keeps comparator order, and any other choice becomes
		// -1, which reverses it.
		if (which == 0)
			i = 1;
		else
			i = -1;
		intent.putExtra("sort_direction", i);
		dialog.dismiss();
		settings.applySortDirection();
	}
}
