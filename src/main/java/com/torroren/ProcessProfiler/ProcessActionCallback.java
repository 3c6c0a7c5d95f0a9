/*
 * Turns swipe gestures on the process list into actions on the first swiped row. Gesture 1 leads
 * to action 2 and gesture 2 to action 4. Each one either asks for confirmation through
 * confirmAction or, once its preference is nonzero, acts at once and drops the row from the
 * adapter.
 */
package com.torroren.ProcessProfiler;

import android.util.Log;
import android.widget.ListView;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;
import com.torroren.swipe.ListActionCallback;

final class ProcessActionCallback implements ListActionCallback {
	final TaskProcessMgrActivity activity;

	ProcessActionCallback(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void onAction(ListView listView, int[] positions,
			int gesture) {
		Log.d("TAG", String.valueOf(gesture));
		// Only positions[0] is acted on; any other swiped positions are ignored.
		if (gesture == 1) {
			if (positions.length > 0) {
				int position = positions[0];
				// A value of 0 for "btnKillTask1", the default, routes through the warning dialog
				// instead of acting directly.
				if (SystemUtils.getIntPref("btnKillTask1", activity, 0) == 0) {
					activity.confirmAction(activity
							.getString(R.string.killwarning), "btnKillTask1",
							position, 2);
				} else {
					ProcessEntry processEntry1 = (ProcessEntry) listView
							.getItemAtPosition(position);
					activity.performAction(processEntry1, 2);
					// The row is removed right away, so it disappears without waiting for the next
					// refresh.
					activity.adapter.remove(activity.adapter
							.getItem(position));
				}
			}
		} else if ((gesture == 2) && (positions.length > 0)) {
			int position = positions[0];
			if (SystemUtils.getIntPref("btnIgnoreTask2", activity, 0) == 0) {
				activity.confirmAction(activity
						.getString(R.string.ignorewarning), "btnIgnoreTask2",
						position, 4);
			} else {
				ProcessEntry processEntry1 = (ProcessEntry) listView
						.getItemAtPosition(position);
				activity.performAction(processEntry1, 4);
				activity.adapter.remove(activity.adapter
						.getItem(position));
			}
		}
		// Runs for every gesture, including ones that changed nothing.
		activity.adapter.notifyDataSetChanged();
	}
}
