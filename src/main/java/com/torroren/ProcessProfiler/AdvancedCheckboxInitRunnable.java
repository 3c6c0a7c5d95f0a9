/*
 * Binds the activity's advanced checkbox, forces it checked and hidden, and shows the advanced
 * items to match.
 */
package com.torroren.ProcessProfiler;

import android.view.View;
import android.widget.CheckBox;

final class AdvancedCheckboxInitRunnable implements Runnable {
	final TaskProcessMgrActivity activity;

	AdvancedCheckboxInitRunnable(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void run() {
		activity.advancedCheckBox = ((CheckBox) activity
				.findViewById(R.id.chkAdvanced));
		// The box is checked here, so the check at the branch below always picks
		// showAdvancedItems.
		activity.advancedCheckBox.setChecked(true);
		activity.advancedCheckBox.setVisibility(View.INVISIBLE);
		if (activity.advancedCheckBox != null) {
			if (activity.advancedCheckBox.isChecked())
				activity.showAdvancedItems();
			else
				activity.hideAdvancedItems();
		}
		// Message 1 makes ProcessListHandler start a resource thread and the first list refresh.
		activity.handler.sendEmptyMessage(1);
	}
}
