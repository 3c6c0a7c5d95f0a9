package com.torroren.ProcessProfiler;

/**
 * Something that RefreshTask runs once per pass: one sampling or refresh pass.
 */
public interface ProcessRefresher {
	/**
	 * Runs once per pass with no arguments and no result; anything produced goes through fields.
	 */
	void refresh();
}
