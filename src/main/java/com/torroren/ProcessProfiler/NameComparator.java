package com.torroren.ProcessProfiler;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders by label, falling back to process name, using the default-locale collator.
 */
final class NameComparator implements Comparator {
	Collator collator;
	final int direction;
	final ProcessStore store;

	NameComparator(ProcessStore pStore, int pDirection) {
		store = pStore;
		direction = pDirection;
		collator = Collator.getInstance();
	}

	public final int compare(Object paramObject1, Object paramObject2) {
		ProcessEntry processEntry1 = (ProcessEntry) paramObject1;
		ProcessEntry processEntry2 = (ProcessEntry) paramObject2;
		String str1;
		if (processEntry1.label == null)
			str1 = processEntry1.processInfo.processName;
		else
			str1 = processEntry1.label;
		String str2;
		if (processEntry2.label == null)
			str2 = processEntry2.processInfo.processName;
		else
			str2 = processEntry2.label;
		// Multiplying by direction reverses the order when direction is -1.
		return collator.compare(str1, str2) * direction;
	}
}
