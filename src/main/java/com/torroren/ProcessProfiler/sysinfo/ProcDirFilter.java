package com.torroren.ProcessProfiler.sysinfo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only names made of digits, the process directories of /proc.
 */
final class ProcDirFilter implements FilenameFilter {

	public final boolean accept(File dir, String name) {
		// The length check rejects an empty name even if digitsPattern would match it.
		return name.length() > 0 && SystemInfo.digitsPattern.matcher(name).matches();
	}
}
