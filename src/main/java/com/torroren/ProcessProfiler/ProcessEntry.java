package com.torroren.ProcessProfiler;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

/**
 * Identity is the pid only; label, memory and timings do not affect equality, which drives
 * ArrayAdapter.remove.
 */
final class ProcessEntry {
	long cpuTimePrev;
	long cpuTimeNow;
	Drawable icon;
	String label;
	long memory;
	String memText;
	boolean isSystem;
	ActivityManager.RunningAppProcessInfo processInfo;

	@Override
	public final boolean equals(Object paramObject) {
		boolean result;
		if (paramObject instanceof ProcessEntry)
			result = (this.processInfo).pid == (((ProcessEntry) paramObject).processInfo).pid;
		else
			result = false;
		return result;
	}
}
