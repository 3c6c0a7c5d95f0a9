package com.torroren.ProcessProfiler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on: reloads the history list and the status rows of the main screen. Nothing registers
 * it.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	final BigBrotherActivity activity;

	ScreenStateReceiver(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Screen off and every other action do nothing.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			activity.refreshProcessList();
		}
	}
}
