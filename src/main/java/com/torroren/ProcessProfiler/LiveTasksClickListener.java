package com.torroren.ProcessProfiler;

import android.content.Intent;
import android.view.View;

/**
 * The live tasks button, as drawer code 8: opens the task manager's live task list.
 */
final class LiveTasksClickListener implements View.OnClickListener {
	final BigBrotherActivity activity;

	LiveTasksClickListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setProgressBarIndeterminate(true);
		// Same request code 5 as the live button; the result alone does not say which screen
		// returned.
		activity.startActivityForResult(new Intent(activity, TaskProcessMgrActivity.class), 5);
	}
}
