package com.torroren.ProcessProfiler.sysinfo;

/**
 * One CPU reading stored in torroren_cputemp: temperature in degrees C, average frequency in
 * MHz and load in percent.
 */
public final class CpuSample2 {
	public int temperature;
	public int frequency;
	public int usage;

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	/**
	 * setLoad writes the usage field. The names differ, but it is the same value.
	 */
	public void setLoad(int load) {
		this.usage = load;
	}
}
