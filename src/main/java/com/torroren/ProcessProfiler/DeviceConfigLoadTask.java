package com.torroren.ProcessProfiler;

import android.os.AsyncTask;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Collects the device information rows off the UI thread into activity.deviceList; DeviceDataTask,
 * started after it on the same serial executor, hands them to the adapter. The external address
 * (activity.setName) is never looked up, so it stays null and collectDeviceInfo lists no row for it.
 */
final class DeviceConfigLoadTask extends AsyncTask<Void, Void, Void> {
	final DeviceConfigurationActivity activity;

	DeviceConfigLoadTask(DeviceConfigurationActivity pActivity) {
		activity = pActivity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Written from the background thread. DeviceDataTask reads it only after this returns,
		// because both tasks run on the serial executor.
		activity.deviceList = SystemUtils.collectDeviceInfo(activity, activity.setName);
		return null;
	}
}
