/*
 * Orders process entries by their importance number; ProcessStore.sort uses it for order 1.
 */
package com.torroren.ProcessProfiler;

import java.util.Comparator;

final class ImportanceComparator implements Comparator {
	final int direction;
	final ProcessStore store;

	ImportanceComparator(ProcessStore pStore, int pDirection) {
		store = pStore;
		direction = pDirection;
	}

	/**
	 * rhs minus lhs, so with direction 1 larger numbers come first: lhs 100 and rhs 400 give 300,
	 * placing lhs after rhs.
	 */
	public final int compare(Object lhs, Object rhs) {
		return direction
				* (((ProcessEntry) rhs).processInfo.importance - ((ProcessEntry) lhs).processInfo.importance);
	}
}
