package com.torroren.ProcessProfiler.sysinfo;

/**
 * One process sample of a recorded set, one row of torroren_analysis (ProfilerDatabase.saveSession).
 * cmd, pid, userId, utime, nice, stime and cpuId are the process's /proc values as
 * SystemUtils.saveProcessRecords writes them to cpumonitor.dat.
 */
public final class AnalysisSample {
	public String setName;
	public String dateTime;
	public String processName;
	public String packageName;
	public String userName;
	public int cpuPercent;
	public int memoryKb;

	/**
	 * These /proc fields stay text as read. Only cpuPercent and memoryKb above are numbers.
	 */
	public String cmd;
	public String pid;
	public String userId;
	public String utime;
	public String nice;
	public String stime;
	public String cpuId;
}
