package com.torroren.ProcessProfiler;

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

	@Override
	public final void run() {
		// Runs on the timer's thread, not the UI thread.
		refresher.refresh();
	}
}
