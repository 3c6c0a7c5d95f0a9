/*
 * Records each checkbox toggle of a multi-choice dialog into the boolean array passed in. The
 * caller keeps that same array, so it sees the selection.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Listen for when process selection state is set
 * 
 */
final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
	final boolean[] checked;
	final TaskProcessMgrActivity.ProcessSettings settings;

	CheckedItemListener(final TaskProcessMgrActivity.ProcessSettings settings,
			final boolean[] checked) {
		this.settings = settings;
		this.checked = checked;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which,
			final boolean isChecked) {
		// The which index must be inside the checked array.
		checked[which] = isChecked;
	}
}
