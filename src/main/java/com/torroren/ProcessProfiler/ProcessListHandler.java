/*
 * Main-thread handler that drives the refresh loop and the copying of the store's list into the
 * adapter. Message 1 restarts the resource thread, reloads the adapter, refreshes totals and posts
 * refreshRunnable again. Message 201 reloads the adapter when arg1 is 1, and 202 only redraws it.
 */
package com.torroren.ProcessProfiler;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class ProcessListHandler extends Handler {
	final TaskProcessMgrActivity activity;

	ProcessListHandler(TaskProcessMgrActivity pActivity) {
		activity = pActivity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The old thread is only flagged as cancelled, so one replacement thread is started
			// per message 1.
			if (this.activity.resourceThread != null)
				this.activity.resourceThread.cancelled = true;
			this.activity.resourceThread = new ResourceUpdateThread(activity,
					activity.store, activity.handler);
			this.activity.resourceThread.start();
			// Notifications are held off while the list is rebuilt, so the single
			// notifyDataSetChanged afterwards redraws once.
			this.activity.adapter.setNotifyOnChange(false);
			// Locking on the store matches the lock used by ProcessStore's synchronized methods,
			// so the list is not read while it is being sorted or cleared.
			synchronized (activity.store) {
				this.activity.adapter.clear();
				ArrayList<ProcessEntry> list = activity.store.processList;
				int size = list.size();
				for (int i = 0; i < size; i++)
					this.activity.adapter.add(list.get(i));
			}
			this.activity.adapter.notifyDataSetChanged();
			this.activity.refreshTotals(); 
			// The preference defaults to 2. Values 0, 1 and 2 repost after 1, 2 and 4 seconds.
			int refreshInterval = Prefs.getInt(activity, TaskProcessMgrActivity.prefsName, "refresh_interval", 2);
			switch (refreshInterval) {
			case 0:
				activity.handler.postDelayed(
						this.activity.refreshRunnable, 1000L);
				return;
			case 1:
				activity.handler.postDelayed(
						this.activity.refreshRunnable, 2000L);
				return;
			case 2:
				activity.handler.postDelayed(
						this.activity.refreshRunnable, 4000L);
				return;
			// Any other interval posts nothing, so periodic refresh stops until another message 1
			// arrives.
			default:
				return;
			}
		case 201:
			int i;
				// The toggle listeners send arg1 1 after re-sorting, so the new order is copied
				// in.
				if (msg.arg1 == 1) {
				this.activity.adapter.setNotifyOnChange(false);
				synchronized (activity.store) {
					this.activity.adapter.clear();
					ArrayList<ProcessEntry> list = activity.store.processList;
					int size = list.size();
					for (i = 0; i < size; i++)
						this.activity.adapter.add(list.get(i));
				}
			}
			this.activity.adapter.notifyDataSetChanged();
			break;
		case 202:
			this.activity.adapter.notifyDataSetChanged();
			break;
		}
	}
}
