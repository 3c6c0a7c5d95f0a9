package com.torroren.ProcessProfiler;

import java.util.Comparator;

/**
 * Despite its name, this orders by CPU time delta, not network traffic.
 */
final class TrafficComparator implements Comparator {
	final int direction;
	final ProcessStore store;

	TrafficComparator(ProcessStore pStore, int pDirection) {
		store = pStore;
		direction = pDirection;
	}

	public final int compare(Object paramObject1, Object paramObject2) {
		long l1;
		long l2;
		ProcessEntry processEntry1 = (ProcessEntry) paramObject1;
		ProcessEntry processEntry2 = (ProcessEntry) paramObject2;
		// Entries without a previous sample count as zero, matching the adapter's CPU display.
		if (processEntry1.cpuTimePrev == 0L) {
			l1 = 0L;
		} else {
			l1 = processEntry1.cpuTimeNow - processEntry1.cpuTimePrev;
		}
		if (processEntry2.cpuTimePrev == 0L) {
			l2 = 0L;
		} else {
			l2 = processEntry2.cpuTimeNow - processEntry2.cpuTimePrev;
		}
		int result;
		if (l1 == l2)
			result = 0;
		else if (l1 < l2)
			result = -1;
		else
			result = 1;
		return result * direction;
	}
}
