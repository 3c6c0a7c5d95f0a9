package com.torroren.ProcessProfiler;

/**
 * One data row of the shell's "df" output (SystemInfo.getDiskUsage). Size, used and free are
 * in the unit the multiplier names ("G" for gigabytes, "M" for megabytes...).
 */
public final class DiskUsage {
	private String filesystem;
	private double blockSize;
	/**
	 * Size, used and free each come from their own df column; free need not equal size minus used.
	 */
	private double size;
	private double used;
	private double free;
	/**
	 * One unit letter covers size, used and free together; size 2.5 with "G" means 2.5 gigabytes.
	 */
	private String multiplier;

	public void setFilesystem(String filesystem) {
		this.filesystem = filesystem;
	}

	public String getFilesystem() {
		return filesystem;
	}

	public void setBlockSize(double blockSize) {
		this.blockSize = blockSize;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public double getSize() {
		return size;
	}

	public void setUsed(double used) {
		this.used = used;
	}

	public double getUsed() {
		return used;
	}

	public void setFree(double free) {
		this.free = free;
	}

	public double getFree() {
		return free;
	}

	public void setMultiplier(String multiplier) {
		this.multiplier = multiplier;
	}

	public String getMultiplier() {
		return multiplier;
	}
}
