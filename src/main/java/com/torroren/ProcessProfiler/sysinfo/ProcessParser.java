package com.torroren.ProcessProfiler.sysinfo;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Turns the text of /proc/&lt;pid&gt;/stat and /proc/&lt;pid&gt;/cmdline into a ProcessInfo.
 * The stat line is "pid (name) state ppid ... utime stime ... nice ... rss ... processor ...";
 * the name may itself hold spaces and brackets, so it runs to the last ')'.
 */
public final class ProcessParser {
	// resident memory is counted in pages of 4 KB
	private static final int pageKb = 4;

	private final String statText;
	private final String statusText;
	private final String cmdlineText;
	// user names by uid, shared by the parsers of one pass
	private final HashMap uids;

	/**
	 * statText must not be null, because parse calls indexOf on it before any check. statusText
	 * and cmdlineText may be null.
	 */
	public ProcessParser(String statText, String statusText, String cmdlineText, HashMap uids, int cpuFreq) {
		this.statText = statText;
		this.statusText = statusText;
		this.cmdlineText = cmdlineText;
		this.uids = uids;
	}

	/**
	 * @throws ParseException when the stat text is not a complete stat line
	 */
	public final ProcessInfo parse() throws ParseException {
		ProcessInfo info = new ProcessInfo();
		// For "42 (a) b) S 1 ...", open is 3, close is 8 and the name is "a) b".
		int open = statText.indexOf('(');
		int close = statText.lastIndexOf(')');
		// close < open also rejects a ')' that comes before the first '('.
		if (open < 0 || close < open) {
			throw new ParseException("No process name in: " + statText, 0);
		}
		try {
			// The pid is the text before '(', so "42 " gives 42.
			info.pid = Integer.parseInt(statText.substring(0, open).trim());
			info.name = statText.substring(open + 1, close);

			// fields from the state on: fields[0] is stat field 3, so stat field n is fields[n - 3]
			String[] fields = statText.substring(close + 1).trim().split("\\s+");
			// utime and stime are stat fields 14 and 15.
			info.utime = Long.parseLong(fields[11]);
			info.stime = Long.parseLong(fields[12]);
			// nice is stat field 19.
			info.nice = Integer.parseInt(fields[16]);
			// rss is stat field 24, counted in pages. For example, 1000 pages become 4000 KB.
			info.memoryKb = Long.parseLong(fields[21]) * pageKb;
			// processor is stat field 39, so a stat line with fewer fields throws here.
			info.cpuId = Integer.parseInt(fields[36]);
		} catch (RuntimeException e) {
			// Index errors and number errors both become a ParseException whose offset is just
			// past the name.
			throw new ParseException("Bad stat line: " + statText, close + 1);
		}

		// arguments are separated by NUL characters
		info.cmdline = cmdlineText == null ? "" : cmdlineText.replace('\0', ' ').trim();

		// the status text, when given, holds "Uid:<tab>real<tab>effective..."
		if (statusText != null) {
			for (String line : statusText.split("\n")) {
				if (line.startsWith("Uid:")) {
					// The first number after "Uid:" is the real uid, so "Uid:\t1000\t1000..."
					// gives 1000.
					info.uid = Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
					info.userName = (String) uids.get(Integer.valueOf(info.uid));
					// Only the first Uid line counts.
					break;
				}
			}
		}

		return info;
	}
}
