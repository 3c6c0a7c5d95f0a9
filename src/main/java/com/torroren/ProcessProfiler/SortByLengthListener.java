package com.torroren.ProcessProfiler;

import android.view.View;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Header "sort by CPU": saves sort 2, reloads the sets highest summed peak CPU first and updates
 * both header texts.
 */
final class SortByLengthListener implements View.OnClickListener {
	final ListFilesActivity activity;

	SortByLengthListener(final ListFilesActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(final View view) {
		final int sort = 2;
		// Saved before the reload so the order survives this screen; refreshList takes 2 as the
		// CPU order.
		SystemUtils.setIntPref("list_files_activity_sort", sort, activity);
		activity.refreshList(sort);
		activity.sortLengthView.setText(activity.getString(R.string.dsLayoutSortedByCPU));
		activity.sortNameView.setText(activity.getString(R.string.dsLayoutClickToSortByDate));
	}
}
