package com.torroren.ProcessProfiler.sysinfo;

/**
 * Total CPU time of all cores since boot, in milliseconds, from the "cpu" line of /proc/stat.
 */
public final class CpuTimes {
	public final long user;
	public final long system;
	public final long idle;

	/**
	 * The times are cumulative since boot, so only the difference between two readings measures a
	 * period.
	 */
	public CpuTimes(long user, long system, long idle) {
		this.user = user;
		this.system = system;
		this.idle = idle;
	}
}
