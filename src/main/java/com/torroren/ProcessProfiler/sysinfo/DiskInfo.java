package com.torroren.ProcessProfiler.sysinfo;

/**
 * Storage rows of the main screen: free space of internal and external storage in whole
 * percent, and whether an external volume exists.
 */
public final class DiskInfo {
	/**
	 * Whole percent, from 0 to 100; for example, 37 means 37% free.
	 */
	public long freePercent;
	public long extFreePercent;
	public boolean hasExternal;
}
