package com.torroren.ProcessProfiler;

/**
 * Positions of the columns in the header row of the shell's "df" output, as
 * SystemInfo.getDiskUsage finds them.
 */
public final class DfColumns {
	/**
	 * Each field is a column position taken from the header row; a column that is never set stays
	 * 0.
	 */
	public int filesystemColumn;
	public int sizeColumn;
	public int usedColumn;
	public int freeColumn;
	public int blockSizeColumn;
}
