package com.torroren.ProcessProfiler.sysinfo;

/**
 * Bytes one process received and sent over a sampling interval.
 */
public final class NetworkSample {
	/**
	 * Counts for one interval, not running totals. Both stay 0 until set.
	 */
	private long rxBytes;
	private long txBytes;

	public void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

	public long getTxBytes() {
		return txBytes;
	}
}
