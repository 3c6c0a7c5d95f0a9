/*
 * Builds each process-list row from a ProcessEntry: name with a marker suffix, a colour chosen by
 * importance, an icon, and memory, network and CPU columns. The three columns are switched on by
 * the "show_mem", "show_cpu" and "show_net" preferences. Preferences are read again for every row,
 * so a change shows on the next redraw.
 */
package com.torroren.ProcessProfiler;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

final class ProcessListAdapter extends ArrayAdapter {
	final TaskProcessMgrActivity activity;

	ProcessListAdapter(TaskProcessMgrActivity pActivity, Context context) {
		super(context, R.layout.proc_task_mgr_item);
		activity = pActivity;
	}

	/**
	 * A recycled row view is reused and a new one is inflated only when none is given; passing
	 * false keeps the inflater from attaching it to the parent.
	 */
	public final View getView(int index, View view, ViewGroup viewgroup) {
		if (view == null)
			view = activity.getLayoutInflater().inflate(
					R.layout.proc_task_mgr_item, viewgroup, false);
		// An index outside the current item count returns the view unchanged.
		if (index < getCount()) {
			ProcessEntry processentry = (ProcessEntry) getItem(index);
			ImageView iconView = (ImageView) view
					.findViewById(R.id.img_proc_icon);
			TextView nameView = (TextView) view
					.findViewById(R.id.txt_proc_name);
			TextView memView = (TextView) view
					.findViewById(R.id.txt_mem);
			TextView cpuView = (TextView) view
					.findViewById(R.id.txt_cpu);
			TextView netView = (TextView) view
					.findViewById(R.id.txt_net);
			boolean showMem = Prefs.getBoolean(activity,
					TaskProcessMgrActivity.prefsName, "show_mem");
			boolean showCpu = Prefs.getBoolean(activity,
					TaskProcessMgrActivity.prefsName, "show_cpu");
			boolean showNet = Prefs.getBoolean(activity,
					TaskProcessMgrActivity.prefsName, "show_net", false);
			String userName;
			if (processentry.label == null)
				userName = processentry.processInfo.processName;
			else
				userName = processentry.label;
			// System entries get a trailing space and ignored ones get " ~". A system entry never
			// gets " ~", even if its name is on the ignore list.
			if (processentry.isSystem)
				userName = userName + " ";
			else if (activity.ignoredProcesses
					.contains(processentry.processInfo.processName))
				userName = userName + " ~";
			nameView.setText(userName);
			// Importance values not listed fall to the default and show in blue.
			switch (processentry.processInfo.importance) {
			case 100:
				nameView.setTextColor(Color.BLACK);
				break;
			case 200:
			case 130:
				nameView.setTextColor(Color.DKGRAY);
				break;
			case 300:
				nameView.setTextColor(Color.GRAY);
				break;
			case 400:
				nameView.setTextColor(Color.BLACK);
				break;
			default:
				nameView.setTextColor(Color.BLUE);
				break;
			}
			// Entries without an icon get the bundled android drawable.
			if (processentry.icon == null) {
				try {
					iconView.setImageResource(R.drawable.android);
				} catch (Exception exception) {
					iconView.setImageResource(R.drawable.android);
				}
			} else {
				iconView.setImageDrawable(processentry.icon);
			}
			if (showMem) {
				memView.setVisibility(View.VISIBLE);
				memView.setText(processentry.memText);
			} else {
				memView.setVisibility(View.INVISIBLE);
			}
			// The shared traffic header is shown or hidden from inside each row, so the last row
			// drawn sets it.
			if (showNet) {
				activity.trafficHeader.setVisibility(View.VISIBLE);
				NetworkSample ns2 = new NetworkSample();

				try {
					NetworkSample networkSample = activity.networkSamples
							.get(processentry.processInfo.processName);

					// Rx and tx bytes are summed into one total. Example: 5000 bytes total is over
					// 1024 and prints "4KB/s" by integer division. Exactly 1024 prints "1024B/s".
					if (networkSample != null) {
						ns2.setRxBytes(networkSample.getRxBytes());
						ns2.setTxBytes(networkSample.getTxBytes());

						long total = networkSample.getRxBytes()
								+ networkSample.getTxBytes();

						if (total == 0) {
							netView.setTextColor(Color.GRAY);
						} else {
							netView.setTextColor(Color.RED);
						}

						if (total > 1024) {
							// KB
							netView
									.setText(String.valueOf(total / 1024) + "KB/s");
						} else if (total > 1024 && total < 1024 * 1024) {
							// MB
							netView
									.setText(String.valueOf(total / (1024 * 1024))
											+ "MB/s");
						} else {
							// B
							netView.setText(String.valueOf(total) + "B/s");
						}
					} else {
						// A process with no network sample shows an empty grey cell.
						netView.setText("");
						netView.setTextColor(Color.GRAY);
					}
				} catch (Exception e) {
					SystemUtils.logErrorToFile(
							"Error in traffic snapshot2", e);
				}

			} else {
				netView.setText("");
				activity.trafficHeader.setVisibility(View.INVISIBLE);
			}
			// CPU share is this entry's time delta over the activity's total delta, clamped to 0
			// to 100. Example: prev 1000, now 1050, total 200 gives 50*100/200 = 25%. A first
			// sample, where prev is 0, shows 0%.
			if (showCpu) {
				long cpuPercentage = 0;
				cpuView.setVisibility(View.VISIBLE);
				if (processentry.cpuTimePrev == 0)
					cpuPercentage = 0;
				else
					cpuPercentage = processentry.cpuTimeNow
							- processentry.cpuTimePrev;
				if (activity.totalCpuTime == 0)
					cpuPercentage = 0;
				else
					cpuPercentage = cpuPercentage * 100 / activity.totalCpuTime;
				if (cpuPercentage < 0)
					cpuPercentage = 0;
				if (cpuPercentage > 100)
					cpuPercentage = 100;
				// this app's own process is shown at half its share
				if (processentry.processInfo.processName.toLowerCase().equals(
						"com.torroren.processprofilerp")
						|| processentry.processInfo.processName.toLowerCase()
								.equals("com.torroren.processprofiler")) {
					cpuPercentage = cpuPercentage / 2;
				}
				cpuView.setText(String.valueOf(cpuPercentage) + "%");
				// Any nonzero share is red, and 0% is grey.
				if (cpuPercentage > 0)
					cpuView.setTextColor(Color.RED);
				else
					cpuView.setTextColor(Color.GRAY);
			} else {
				cpuView.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
}
