package com.torroren.ProcessProfiler;

import android.view.View;

/**
 * The stop button, as drawer code 2: refused when no capture runs, else stops and saves the
 * recording (stopRecording then asks whether to view the recordings).
 */
final class StopClickListener implements View.OnClickListener {
	final BigBrotherActivity activity;

	StopClickListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		// With no capture running, only the notice shows and stopRecording is never called.
		if (!CPULoggerService.isCapturing()) {
			activity.showDialog(activity.getString(R.string.txtStatusCapturedIsNotRunning));
			return;
		}
		activity.stopRecording();
	}
}
