package com.torroren.ProcessProfiler;

/**
 * One row of the shell's "ps" output, with a row number put in front:
 * "row USER PID PPID VSIZE RSS WCHAN PC NAME".
 */
public final class PsEntry {
	private final String pid;

	public PsEntry(String line) {
		String[] columns = line.trim().split("\\s+");
		// Index 2 is the PID only because of the leading row number. A line with fewer than three
		// columns throws.
		pid = columns[2];
	}

	public String getPid() {
		return pid;
	}
}
