/*
 * Stores the selected index as the "sort_order_type" extra on the shared settings intent, closes
 * the dialog and applies the new order.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;

 final class SortOrderClickListener implements DialogInterface.OnClickListener {
	final Intent intent;
	final TaskProcessMgrActivity.ProcessSettings settings;

	SortOrderClickListener(TaskProcessMgrActivity.ProcessSettings pSettings, Intent pIntent) {
		settings = pSettings;
		intent = pIntent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Indices 0 to 3 match the sort orders that ProcessStore.sort handles.
		intent.putExtra("sort_order_type", which);
		dialog.dismiss();
		settings.applySortOrder();
	}
}
