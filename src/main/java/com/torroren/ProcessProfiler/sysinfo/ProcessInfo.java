package com.torroren.ProcessProfiler.sysinfo;

/**
 * One running process as /proc/&lt;pid&gt;/stat and cmdline describe it (see ProcessParser).
 * CPU times are in clock ticks since the process started.
 */
public final class ProcessInfo {
	public int pid;
	// short name from the stat line, at most 15 characters
	public String name;
	// full command line with its arguments separated by spaces; empty for kernel threads
	public String cmdline;
	/**
	 * Clock ticks: utime is user mode and stime is kernel mode. Their sum is the process's CPU
	 * time.
	 */
	public long utime;
	public long stime;
	/**
	 * The nice value as stat gives it, from -20 to 19.
	 */
	public int nice;
	// resident memory in KB
	public long memoryKb;
	// the core the process last ran on
	public int cpuId;
	// user id from the status text, -1 when none was given
	public int uid = -1;
	/**
	 * Stays null when no Uid line was found or when the uids map has no entry for the uid.
	 */
	public String userName;
}
