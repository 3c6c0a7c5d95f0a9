package com.torroren.ProcessProfiler;

import android.content.Context;

import java.util.TimerTask;

/**
 * Task that will be triggered to refresh data after some time
 * 
 * 
 */
final class RefreshTask extends TimerTask {
	final ProcessRefresher refresher;

	RefreshTask(final ProcessRefresher refresher) {
		this.refresher = refresher;
	}

	/**
	 * BigBrotherActivity's form: the activity passes itself as the context and as the refresher.
	 */
	RefreshTask(final Context context, final ProcessRefresher refresher) {
		this(refresher);
	}

	/**
	 * Runs the refresh once on a new background thread.
	 */
	final void execute() {
		new Thread(this).start();
	}

	@Override
	public final void run() {
		// Runs on the timer's thread, not the UI thread.
		refresher.refresh();
	}
}
