package com.torroren.ProcessProfiler;

import android.os.AsyncTask;

import java.util.List;

/**
 * The data task onCreate starts once the adapter is set. AsyncTask's serial executor runs it after
 * DeviceConfigLoadTask, so it picks up the rows that task collected, hands them to the adapter and
 * hides the spinner.
 */
final class DeviceDataTask extends AsyncTask<Void, Void, List> {
	final DeviceConfigurationActivity activity;

	DeviceDataTask(DeviceConfigurationActivity pActivity) {
		activity = pActivity;
	}

	@Override
	protected List doInBackground(Void... params) {
		// Only reads what DeviceConfigLoadTask left. If that task has not run first, this is null
		// and the list stays empty.
		return activity.deviceList;
	}

	@Override
	protected void onPostExecute(List rows) {
		activity.adapter.items = rows;
		activity.adapter.notifyDataSetChanged();
		// Wrapped so that a failing spinner call cannot throw out of onPostExecute after the rows
		// are shown.
		try {
			activity.setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
