/*
 * Turns on the indeterminate spinner, then starts LiveActivity for a result with request code 5,
 * the same code the live tasks button passes.
 */
package com.torroren.ProcessProfiler;

import android.content.Intent;
import android.view.View;

/**
 * The live button, as drawer code 7: opens the live monitor.
 */
final class LiveClickListener implements View.OnClickListener {
	final BigBrotherActivity activity;

	LiveClickListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(View view) {
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setProgressBarIndeterminate(true);
		activity.startActivityForResult(new Intent(activity, LiveActivity.class), 5);
	}
}
