package com.torroren.ProcessProfiler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Applies CPULoggerService's replies on the main screen: 3 progress (arg1 seconds elapsed of arg2),
 * 5 status text (data "status"), 8 recording ended (quick start text back, bar reset, history list
 * and last-analysis text refreshed).
 */
final class ClientHandler extends Handler {
	final BigBrotherActivity activity;

	ClientHandler(BigBrotherActivity pActivity) {
		// Bound to the main looper, so every case may touch the activity's views whatever thread
		// created the handler.
		super(Looper.getMainLooper());
		activity = pActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			// arg2 is the total seconds and arg1 the elapsed ones; 30 of 120 fills a quarter of
			// the bar.
			activity.progressBar.setMax(msg.arg2);
			activity.progressBar.setProgress(msg.arg1);
			break;
		case 5:
			activity.progressBar.setStatusText(msg.getData().getString("status"));
			break;
		case 8:
			activity.quickStartButton.setText(activity.getString(R.string.recordactivity));
			activity.progressBar.setProgress(0);
			// The history list and last-run time are reread here because the recording has ended.
			activity.refreshProcessList();
			activity.updateLastAnalysis(SystemUtils.getLastRunTime(activity.getApplicationContext()));
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
