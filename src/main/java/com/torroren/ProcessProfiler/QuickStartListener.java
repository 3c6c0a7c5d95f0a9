package com.torroren.ProcessProfiler;

import android.view.View;

/**
 * The quick start button: starts a recording, or stops the one that runs. startRecording sets the
 * button's stop text; after a stop the button shows the record text again.
 */
final class QuickStartListener implements View.OnClickListener {
	final BigBrotherActivity activity;

	QuickStartListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		// The service's state, not the button text, decides whether this click starts or stops.
		if (CPULoggerService.isCapturing()) {
			activity.stopRecording();
			activity.quickStartButton.setText(activity.getString(R.string.recordactivity));
		} else {
			activity.startRecording();
		}
	}
}
