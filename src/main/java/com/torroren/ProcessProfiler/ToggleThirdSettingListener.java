/*
 * Toggles the static traffic-sort direction and re-sorts by order 3 with 1 or -1. It then has the
 * handler reload the list and reapplies advanced-item visibility.
 */
package com.torroren.ProcessProfiler;

import android.view.View;

final class ToggleThirdSettingListener implements View.OnClickListener {
	final TaskProcessMgrActivity activity;

	ToggleThirdSettingListener(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		if (TaskProcessMgrActivity.trafficAscending) {
			TaskProcessMgrActivity.trafficAscending = false;
			activity.updateSort(3, -1);
		} else {
			TaskProcessMgrActivity.trafficAscending = true;
			activity.updateSort(3, 1);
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
