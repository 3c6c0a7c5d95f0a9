/*
 * Holds one running process's display data and CPU samples.
 */
package com.torroren.ProcessProfiler;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

final class ProcessEntry {
	/**
	 * A value of 0 means there is no earlier sample, and the adapter and TrafficComparator then
	 * treat the CPU delta as 0.
	 */
	long cpuTimePrev;
	long cpuTimeNow;
	Drawable icon;
	String label;
	long memory;
	String memText;
	boolean isSystem;
	ActivityManager.RunningAppProcessInfo processInfo;

	/**
	 * Two entries are equal when their pids match, so removal through equals matches on pid alone.
	 */
	@Override
	public final boolean equals(Object obj) {
		boolean result;
		if (obj instanceof ProcessEntry)
			result = (this.processInfo).pid == (((ProcessEntry) obj).processInfo).pid;
		else
			result = false;
		return result;
	}
}
