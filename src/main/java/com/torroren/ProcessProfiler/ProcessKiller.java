/*
 * Ends the app's own process when run.
 */
package com.torroren.ProcessProfiler;

final class ProcessKiller implements Runnable {
	@Override
	public final void run() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
