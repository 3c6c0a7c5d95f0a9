package com.torroren.ProcessProfiler;

/**
 * The data task onCreate starts once the adapter is set: the same load as DeviceConfigLoadTask,
 * which runs before it on AsyncTask's serial executor, so the rows end up fresh from the later run.
 */
final class DeviceDataTask extends DeviceConfigLoadTask {

	DeviceDataTask(DeviceConfigurationActivity pActivity) {
		super(pActivity);
	}
}
