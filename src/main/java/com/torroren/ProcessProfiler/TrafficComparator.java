/*
 * Orders process entries by CPU time used between their last two samples; ProcessStore.sort uses
 * it for order 3.
 */
package com.torroren.ProcessProfiler;

import java.util.Comparator;

final class TrafficComparator implements Comparator {
	final int direction;
	final ProcessStore store;

	TrafficComparator(ProcessStore pStore, int pDirection) {
		store = pStore;
		direction = pDirection;
	}

	public final int compare(Object lhs, Object rhs) {
		long cpuDelta1;
		long cpuDelta2;
		ProcessEntry processEntry1 = (ProcessEntry) lhs;
		ProcessEntry processEntry2 = (ProcessEntry) rhs;
		// An entry without an earlier sample counts as a delta of 0, as the adapter's CPU column
		// does.
		if (processEntry1.cpuTimePrev == 0L) {
			cpuDelta1 = 0L;
		} else {
			cpuDelta1 = processEntry1.cpuTimeNow - processEntry1.cpuTimePrev;
		}
		if (processEntry2.cpuTimePrev == 0L) {
			cpuDelta2 = 0L;
		} else {
			cpuDelta2 = processEntry2.cpuTimeNow - processEntry2.cpuTimePrev;
		}
		// A three-way compare instead of a subtraction cast to int, so large long deltas cannot
		// overflow the result.
		int result;
		if (cpuDelta1 == cpuDelta2)
			result = 0;
		else if (cpuDelta1 < cpuDelta2)
			result = -1;
		else
			result = 1;
		return result * direction;
	}
}
