/*
 * Holds the current process entries in a name-keyed map and a display-ordered list. Every method
 * synchronizes on the store itself, the same lock ProcessListHandler takes while copying the list.
 */
package com.torroren.ProcessProfiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

final class ProcessStore {
	HashMap<String , ProcessEntry> processMap;
	ArrayList<ProcessEntry> processList;

	ProcessStore() {
		processMap = new HashMap<String, ProcessEntry>();
		processList = new ArrayList<ProcessEntry>();
	}

	final synchronized void clearAll() {
		processMap.clear();
		processList.clear();
	}

	/**
	 * Returns a new list with the same entry objects, so callers can iterate it without holding
	 * the lock.
	 */
	final synchronized ArrayList<ProcessEntry> getProcessList() {
		ArrayList<ProcessEntry> pList = new ArrayList<ProcessEntry>();
		pList.addAll(processList);
		return pList;
	}

	/**
	 * Order 0 sorts by name, 1 by importance, 2 by memory and 3 by CPU delta. Direction 1 or -1 is
	 * passed on to the comparator. Any other order leaves the list unchanged.
	 */
	final synchronized void sort(int sortOrder, int sortDirection) {
		switch(sortOrder) {
			case 0:			
			Collections.sort(processList, new NameComparator(this, sortDirection));
				break;
			case 1:
				Collections.sort(processList, new ImportanceComparator(this, sortDirection));
				break;
			case 2:
				Collections.sort(processList, new ValueComparator(this, sortDirection));
				break;
			case 3:
				Collections.sort(processList, new TrafficComparator(this, sortDirection));
				break;
		}
	}
}
