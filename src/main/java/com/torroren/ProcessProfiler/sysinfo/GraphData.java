package com.torroren.ProcessProfiler.sysinfo;

/**
 * Labels and values of one report chart, one bar per index. Both stay null until a query
 * fills them.
 */
public final class GraphData {
	public String[] labels;
	/**
	 * values[i] belongs to labels[i], so both arrays need the same length.
	 */
	public double[] values;
}
