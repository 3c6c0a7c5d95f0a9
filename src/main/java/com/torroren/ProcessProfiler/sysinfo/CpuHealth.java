package com.torroren.ProcessProfiler.sysinfo;

/**
 * One snapshot of the device's health for the main screen's status rows: memory, CPU level,
 * connections, battery, storage and CPU temperature. The CPU level is one of the constants
 * below; ProfilerDatabase.getCpuHealth returns GOOD/HIGH_CPU/HIGH_CPU_PROFILER/ERROR and the
 * main screen compares it with NORMAL/HIGH/UNKNOWN.
 */
public final class CpuHealth {
	public static final int GOOD = 0;
	/**
	 * The aliases share values, so a check for UNKNOWN also matches HIGH_CPU_PROFILER. Renumbering
	 * one constant changes its alias too.
	 */
	public static final int NORMAL = GOOD;
	public static final int HIGH_CPU = 1;
	public static final int HIGH = HIGH_CPU;
	// high CPU with this app itself among the busy packages
	public static final int HIGH_CPU_PROFILER = 2;
	public static final int UNKNOWN = HIGH_CPU_PROFILER;
	/**
	 * ERROR has no alias, so it matches none of NORMAL, HIGH or UNKNOWN.
	 */
	public static final int ERROR = 3;

	public MemoryInfo memory;
	public int cpuLevel;
	public boolean wifiConnected;
	public boolean mobileConnected;
	public BatteryReading battery;
	public DiskInfo disk;
	public int cpuTemp;

	public CpuHealth() {
	}

	public MemoryInfo getMemory() {
		return memory;
	}

	public int getCpuLevel() {
		return cpuLevel;
	}

	public BatteryReading getBattery() {
		return battery;
	}

	public DiskInfo getDisk() {
		return disk;
	}
}
