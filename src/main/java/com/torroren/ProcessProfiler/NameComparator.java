/*
 * Orders process entries alphabetically by display name, using a Collator for the default locale;
 * ProcessStore.sort uses it for order 0.
 */
package com.torroren.ProcessProfiler;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {
	Collator collator;
	final int direction;
	final ProcessStore store;

	NameComparator(ProcessStore pStore, int pDirection) {
		store = pStore;
		direction = pDirection;
		collator = Collator.getInstance();
	}

	public final int compare(Object lhs, Object rhs) {
		ProcessEntry processEntry1 = (ProcessEntry) lhs;
		ProcessEntry processEntry2 = (ProcessEntry) rhs;
		String name1;
		// Entries without a label fall back to their process name, as in the list rows.
		if (processEntry1.label == null)
			name1 = processEntry1.processInfo.processName;
		else
			name1 = processEntry1.label;
		String name2;
		if (processEntry2.label == null)
			name2 = processEntry2.processInfo.processName;
		else
			name2 = processEntry2.label;
		// Direction 1 gives ascending order and -1 reverses it.
		return collator.compare(name1, name2) * direction;
	}
}
