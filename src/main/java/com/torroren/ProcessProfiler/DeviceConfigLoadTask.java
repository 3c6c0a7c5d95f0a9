package com.torroren.ProcessProfiler;

import android.os.AsyncTask;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.util.ArrayList;

/**
 * Collects the device information rows off the UI thread, then hands them to the activity's
 * adapter and hides the spinner. The external address (activity.setName) is never looked up, so
 * it stays null and collectDeviceInfo lists no row for it.
 */
class DeviceConfigLoadTask extends AsyncTask<Void, Void, ArrayList> {
	final DeviceConfigurationActivity activity;

	DeviceConfigLoadTask(DeviceConfigurationActivity pActivity) {
		activity = pActivity;
	}

	@Override
	protected ArrayList doInBackground(Void... params) {
		return SystemUtils.collectDeviceInfo(activity, activity.setName);
	}

	@Override
	protected void onPostExecute(ArrayList rows) {
		activity.adapter.items = rows;
		activity.adapter.notifyDataSetChanged();
		try {
			activity.setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
