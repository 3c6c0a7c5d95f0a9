package com.torroren.ProcessProfiler.sysinfo;

/**
 * Memory row of the main screen: megabytes in use and whether free memory is low.
 */
public final class MemoryInfo {
	/**
	 * Whole megabytes. Both fields are public and are also read through the getters below.
	 */
	public int usedMb;
	public boolean low;

	public int getUsedMb() {
		return usedMb;
	}

	public boolean isLow() {
		return low;
	}
}
