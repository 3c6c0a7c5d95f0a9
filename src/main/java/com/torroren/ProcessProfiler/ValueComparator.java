/*
 * Orders process entries by their memory field, smallest first with direction 1 and largest first
 * with -1; ProcessStore.sort uses it for order 2.
 */
package com.torroren.ProcessProfiler;

import java.util.Comparator;

final class ValueComparator implements Comparator {
	final int direction;
	final ProcessStore store;

	ValueComparator(ProcessStore pStore, int pDirection) {
		store = pStore;
		direction = pDirection;
	}

	public final int compare(Object lhs, Object rhs) {
		ProcessEntry pe1 = (ProcessEntry) lhs;
		ProcessEntry pe2 = (ProcessEntry) rhs;
		int result;
		if (pe1.memory == pe2.memory)
			result = 0;
		else if (pe1.memory < pe2.memory)
			result = -1;
		else
			result = 1;
		return result * direction;
	}
}
