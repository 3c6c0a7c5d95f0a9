package com.torroren.ProcessProfiler;

/**
 * Redraws LiveActivity's graphs, then posts itself again a second later on the activity's
 * handler. LiveActivity.onPause removes it, which ends the loop.
 */
final class LiveRedrawRunnable implements Runnable {
	final LiveActivity activity;

	LiveRedrawRunnable(LiveActivity pActivity) {
		activity = pActivity;
	}

	public final void run() {
		activity.drawGraphs();
		// Reposted after drawing, so a slow draw stretches the interval beyond one second.
		activity.handler.postDelayed(this, 1000);
	}
}
