package com.torroren.ProcessProfiler;

import android.database.Cursor;
import android.os.AsyncTask;

import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Queries the recorded sets in the saved sort order off the UI thread, then hands the rows to the
 * list, sets the sort headers and hides the progress spinner. An empty list shows the no-data dialog.
 */
final class DataSetLoadTask extends AsyncTask<Void, Void, Cursor> {
	final ListFilesActivity activity;
	/**
	 * Read in the background and used in onPostExecute, which runs afterwards, so the headers
	 * always match the order the query used.
	 */
	int sort;

	DataSetLoadTask(final ListFilesActivity pActivity) {
		activity = pActivity;
	}

	@Override
	protected final Cursor doInBackground(final Void... params) {
		sort = SystemUtils.getIntPref("list_files_activity_sort", activity, 0);
		try {
			ProfilerDatabase.getInstance(activity);
			ProfilerDatabase.open();
			return ProfilerDatabase.queryReports(sort);
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
			// A failed query hands null to the adapter; the list then shows no rows and the
			// no-data dialog follows.
			return null;
		}
	}

	@Override
	protected final void onPostExecute(final Cursor result) {
		activity.adapter.changeCursor(result);

		// 2 means sorted by CPU, anything else by date, as in onRestart.
		if (sort == 2) {
			activity.sortLengthView.setText(activity.getString(R.string.dsLayoutSortedByCPU));
			activity.sortNameView.setText(activity.getString(R.string.dsLayoutClickToSortByDate));
		} else {
			activity.sortNameView.setText(activity.getString(R.string.dsLayoutSortedByDate));
			activity.sortLengthView.setText(activity.getString(R.string.dsLayoutClickToSortByCPU));
		}

		// Guarded so that a failure to hide the spinner cannot skip the empty-list check below.
		try {
			activity.setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null || result.getCount() == 0) {
			activity.checkDataSets();
		}
	}
}
