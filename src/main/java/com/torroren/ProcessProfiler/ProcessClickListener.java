package com.torroren.ProcessProfiler;

import android.view.View;

/**
 * The recorded sets button, as drawer code 3: refused while recording, else opens the list of
 * recorded sets (after the no-recordings check).
 */
final class ProcessClickListener implements View.OnClickListener {
	final BigBrotherActivity activity;

	ProcessClickListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		// While a capture runs, only the refusal dialog shows and the list stays closed.
		if (CPULoggerService.isCapturing()) {
			activity.showDialog(activity.getString(R.string.txtStatusRecordingalreadyinprogressLong));
			return;
		}
		activity.checkEmptyRecordings();
		activity.openFileList();
	}
}
