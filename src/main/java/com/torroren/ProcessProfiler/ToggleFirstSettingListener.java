/*
 * Toggles the static name-sort direction and re-sorts by order 0 (name) with 1 or -1. It then has
 * the handler reload the list and reapplies advanced-item visibility.
 */
package com.torroren.ProcessProfiler;

import android.view.View;

final class ToggleFirstSettingListener implements View.OnClickListener {
	final TaskProcessMgrActivity activity;

	ToggleFirstSettingListener(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		if (TaskProcessMgrActivity.nameAscending) {
			TaskProcessMgrActivity.nameAscending = false;
			activity.updateSort(0, -1);
		} else {
			TaskProcessMgrActivity.nameAscending = true;
			activity.updateSort(0, 1);
		}
		// Message 201 with arg1 1 makes ProcessListHandler copy the newly sorted store list into
		// the adapter.
		activity.handler.sendMessage(activity
				.handler.obtainMessage(201, 1, 0));
		if (activity.advancedCheckBox.isChecked()) {
			activity.showAdvancedItems();
		} else {
			activity.hideAdvancedItems();
		}
	}
}
