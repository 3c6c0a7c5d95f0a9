/*
 * Toggles the static memory-sort direction and re-sorts by order 2 (memory) with 1 or -1. It then
 * has the handler reload the list and reapplies advanced-item visibility.
 */
package com.torroren.ProcessProfiler;

import android.view.View;

final class ToggleSecondSettingListener implements View.OnClickListener {
	final TaskProcessMgrActivity activity;

	ToggleSecondSettingListener(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		if (TaskProcessMgrActivity.valueAscending) {
			TaskProcessMgrActivity.valueAscending = false;
			activity.updateSort(2, -1);
		} else {
			TaskProcessMgrActivity.valueAscending = true;
			activity.updateSort(2, 1);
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
