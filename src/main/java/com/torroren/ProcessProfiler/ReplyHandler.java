package com.torroren.ProcessProfiler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler behind the activity's replyMessenger: a status text reply (5, data "status") is shown on
 * the main progress bar. Nothing hands replyMessenger to a sender.
 */
final class ReplyHandler extends Handler {
	final BigBrotherActivity activity;

	ReplyHandler(BigBrotherActivity pActivity) {
		// The main looper lets handleMessage touch the progress bar whatever thread builds this
		// handler.
		super(Looper.getMainLooper());
		activity = pActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 5) {
			activity.progressBar.setStatusText(msg.getData().getString("status"));
		} else {
			super.handleMessage(msg);
		}
	}
}
