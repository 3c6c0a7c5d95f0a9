package com.torroren.ProcessProfiler.sysinfo;

/**
 * CPU usage in percent of one core, as SystemInfo.getCpuUsage lists them: core 0 is all cores
 * together, then one entry per core.
 */
public final class CpuSample {
	public int usage;
	/**
	 * A value of 0 means the all-core total, not the first physical core.
	 */
	public int core;
}
