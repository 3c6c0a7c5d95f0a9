/*
 * A plain holder: each setter stores its string as given and each getter returns it unchanged,
 * with no parsing, defaults or checks, so every field stays null until its setter is called.
 */
package com.torroren.ProcessProfiler.sysinfo;

/**
 * One process of the main screen's list (from ProfilerDatabase.queryHighestCpuProcesses) or one
 * line of cpumonitor.dat (SystemUtils.loadProcessRecords). Values are kept as the text they are
 * read as: memory in KB, CPU in percent, last seen as date_time text.
 */
public final class ProcessRecord {
	/**
	 * getName, getProcessName and getLabel all return this one field, so setting it changes what
	 * all three give.
	 */
	private String name;
	private String packageName;
	/**
	 * Held as text, so it orders as a string: "900" sorts after "1000" unless it is parsed to a
	 * number first.
	 */
	private String memory;
	private String maxCpu;
	private String avgCpu;
	private String lastSeen;
	private String maxNetRx;
	private String cmd;
	private String pid;
	private String userId;
	private String utime;
	private String nice;
	private String stime;
	private String cpuId;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getProcessName() {
		return name;
	}

	public String getLabel() {
		return name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getMemory() {
		return memory;
	}

	public void setMaxCpu(String maxCpu) {
		this.maxCpu = maxCpu;
	}

	public String getMaxCpu() {
		return maxCpu;
	}

	public void setAvgCpu(String avgCpu) {
		this.avgCpu = avgCpu;
	}

	public String getAvgCpu() {
		return avgCpu;
	}

	public void setLastSeen(String lastSeen) {
		this.lastSeen = lastSeen;
	}

	public String getLastSeen() {
		return lastSeen;
	}

	public void setMaxNetRx(String maxNetRx) {
		this.maxNetRx = maxNetRx;
	}

	public String getMaxNetRx() {
		return maxNetRx;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmd() {
		return cmd;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPid() {
		return pid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUtime(String utime) {
		this.utime = utime;
	}

	public String getUtime() {
		return utime;
	}

	public void setNice(String nice) {
		this.nice = nice;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getStime() {
		return stime;
	}

	public void setCpuId(String cpuId) {
		this.cpuId = cpuId;
	}
}
