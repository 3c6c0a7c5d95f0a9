package com.torroren.ProcessProfiler;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.torroren.ProcessProfiler.sysinfo.ProcessRecord;
import com.torroren.swipe.ListActionCallback;

/**
 * Swipe on a history row: gesture 1 (to the left) runs the row's "delete from history" action,
 * behind the same confirmation; gesture 2 (to the right) its "show graphs" action. Both are
 * refused while recording, as in the context menu.
 */
final class ListSwipeCallback implements ListActionCallback {
	final BigBrotherActivity activity;

	ListSwipeCallback(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onAction(ListView listView, int[] positions, int gesture) {
		// A swipe may report no rows, and then there is nothing to act on.
		if (positions.length == 0) {
			return;
		}
		// Checked before the row is read, so a swipe during recording only shows the notice.
		if (CPULoggerService.isCapturing()) {
			activity.showInfoDialog(activity.getString(R.string.txtStatusRecordingalreadyinprogressLong), false);
			return;
		}
		// Only the first position is used when several rows are swiped together.
		ProcessRecord p = (ProcessRecord) listView.getItemAtPosition(positions[0]);
		if (gesture == 1) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle(activity.getString(R.string.information));
			b.setMessage(activity.getString(R.string.DeleteFromHistory));
			b.setNegativeButton(activity.getString(R.string.cancel),
					new DeleteHistoryCancelListener(activity));
			b.setNeutralButton(activity.getString(R.string.OK),
					new DeleteHistoryOkListener(activity, p.getPackageName()));
			b.show();
		} else if (gesture == 2) {
			Intent chartIntent = new Intent(activity, ProcessDetailsChart2.class);
			chartIntent.putExtra("process_name", p.getName());
			chartIntent.putExtra("set_name", "");
			activity.startActivity(chartIntent);
		}
	}
}
