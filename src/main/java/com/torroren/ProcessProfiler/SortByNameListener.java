package com.torroren.ProcessProfiler;

import android.view.View;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Header "sort by date": saves sort 1, reloads the sets newest first and updates both header texts.
 */
final class SortByNameListener implements View.OnClickListener {
	final ListFilesActivity activity;

	SortByNameListener(final ListFilesActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(final View view) {
		final int sort = 1;
		// Saved before the reload so the order survives this screen; refreshList takes 1 as the
		// date order.
		SystemUtils.setIntPref("list_files_activity_sort", sort, activity);
		activity.refreshList(sort);
		activity.sortNameView.setText(activity.getString(R.string.dsLayoutSortedByDate));
		activity.sortLengthView.setText(activity.getString(R.string.dsLayoutClickToSortByCPU));
	}
}
