package com.torroren.ProcessProfiler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

/**
 * A thread that finds application label and icon for a process, away from the
 * UI thread. Labels that were already looked up are kept in a cache.
 * 
 */
@SuppressLint("NewApi")
final class ResourceUpdateThread extends Thread {
	/**
	 * Create a new statistic loading and update thread.
	 * 
	 * @param activity
	 *            activity that wants the statistic. The activity is also used
	 *            to obtain {@link android.content.pm.PackageManager}.
	 * @param cachedProcessStat
	 *            stats loaded + cache
	 * @param handler
	 *            handler to send data update messages to UI thread with.
	 */
	ResourceUpdateThread(final Activity activity,
			final ProcessStore cachedProcessStat, final Handler handler) {
		super("ProcessResourceUpdater");
		this.activity = activity;
		this.processList = cachedProcessStat;
		this.handler = handler;
	}

	/** Set to true to cancel loading */
	volatile boolean cancelled;

	private Activity activity;
	private Handler handler;
	private ProcessStore processList;

	@Override
	public final void run() {
		final PackageManager pm = activity.getPackageManager();
		String processName;
		String packageName;
		final ArrayList<ProcessEntry> processes = processList.getProcessList();
		boolean hasUpdate = false;

		// now load labels
		for (int i = 0, size = processes.size(); i < size; i++) {
			if (cancelled) {
				return;
			}

			final ProcessEntry item = processes.get(i);
			processName = item.processInfo.processName;
			ApplicationInfo applicationInfo;

			// Only names not yet in the map are looked up, so each process name costs one package
			// manager query per thread run.
			if (!processList.processMap.containsKey(processName)) {
				try {
					applicationInfo = pm
							.getApplicationInfo(processName, 0 /* no flags */);
					if (applicationInfo != null) {
						final CharSequence label = pm
								.getApplicationLabel(applicationInfo);
						if (label != null) {
							item.label = label.toString();
							hasUpdate = true;
						}
					}
				} catch (final PackageManager.NameNotFoundException ignored) {
					// if not found, process name might contain some extra
					// information. We get the text up to first ":"
					int index = processName.indexOf(':');
					if (index != -1) {
						packageName = processName.substring(0, index);
						try {
							applicationInfo = pm.getApplicationInfo(
									packageName, 0);
							if (applicationInfo != null) {
								final CharSequence label = pm
										.getApplicationLabel(applicationInfo);
								if (label != null) {
									item.label = label.toString()
											+ processName.substring(index);
									hasUpdate = true;
								}
							}
						} catch (final PackageManager.NameNotFoundException ignored2) {
							// label is left unchanged
						}
					}
				}
				// saving in cache, which may contain "corrected" label
				processList.processMap.put(processName, item);
			}
		}

		// One message is sent after all labels, not one per process, to keep the UI thread from
		// redrawing repeatedly.
		if (hasUpdate) {
			hasUpdate = false;
			// Sort order type 0 means the list is resorted here because labels changed; arg1 of
			// message 201 tells the handler whether a resort happened.
			if (Prefs.getInt(activity, TaskProcessMgrActivity.prefsName,
					"sort_order_type", 0) == 0) {
				processList.sort(0,
						Prefs.getInt(activity, TaskProcessMgrActivity.prefsName,
								"sort_direction", 1));
				handler.sendMessage(handler.obtainMessage(201, 1, 0));
			} else {
				handler.sendMessage(handler.obtainMessage(201, 0, 0));
			}
		}

		// now load all icons
		for (int i = 0, size = processes.size(); i < size; i++) {
			// Cancellation is checked per item, so a cancelled run stops between lookups and sends
			// no further messages.
			if (cancelled) {
				return;
			}
			final ProcessEntry item = processes.get(i);
			processName = item.processInfo.processName;

			if (item.icon == null) {
				try {
					final ApplicationInfo applicationInfo;
					applicationInfo = pm
							.getApplicationInfo(processName, 0 /* no flags */);
					if (applicationInfo != null) {
						try {
							item.icon = pm.getApplicationIcon(applicationInfo);
							hasUpdate = true;
						}catch (OutOfMemoryError er) {
							// fall back to the default icon
							try {
								Drawable fallbackIcon = activity.getDrawable(R.drawable.android);
								item.icon = fallbackIcon;
								hasUpdate = true;
							}catch (Exception er2) {
								// do nothing.
							}
						}
					}
				} catch (final PackageManager.NameNotFoundException ignored) {
					// icon is left unset
				}
			}
		}// for

		// Message 202 signals that icons changed and is sent at most once per run.
		if (hasUpdate) {
			handler.sendEmptyMessage(202);
		}
	}
}
