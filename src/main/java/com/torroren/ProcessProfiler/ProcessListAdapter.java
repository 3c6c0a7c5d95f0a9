package com.torroren.ProcessProfiler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Binds ProcessEntry rows, reading the show_mem, show_cpu and show_net preferences on every
 * getView call.
 */
final class ProcessListAdapter extends ArrayAdapter {
	final TaskProcessMgrActivity activity;

	ProcessListAdapter(TaskProcessMgrActivity activity1, Context context) {
		super(context, R.layout.proc_task_mgr_item);
		activity = activity1;
	}

	public final View getView(int index, View view, ViewGroup viewgroup) {
		Activity activity1 = activity;
		// Recycled rows are reused, so every branch below must set both visibility and text to
		// clear stale values.
		if (view == null)
			view = activity1.getLayoutInflater().inflate(
					R.layout.proc_task_mgr_item, viewgroup, false);
		// Guards against a position beyond the current count, in which case the view is returned
		// unbound.
		if (index < getCount()) {
			ProcessEntry processentry = (ProcessEntry) getItem(index);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.img_proc_icon);
			TextView textview = (TextView) view
					.findViewById(R.id.txt_proc_name);
			TextView textview1 = (TextView) view
					.findViewById(R.id.txt_mem);
			TextView textview2 = (TextView) view
					.findViewById(R.id.txt_cpu);
			TextView textview3 = (TextView) view
					.findViewById(R.id.txt_net);
			boolean flag = Prefs.getBoolean(activity1,
					TaskProcessMgrActivity.prefsName, "show_mem");
			boolean flag1 = Prefs.getBoolean(activity1,
					TaskProcessMgrActivity.prefsName, "show_cpu");
			boolean flag2 = Prefs.getBoolean(activity1,
					TaskProcessMgrActivity.prefsName, "show_net", false);
			String userName;
			if (processentry.label == null)
				userName = processentry.processInfo.processName;
			else
				userName = processentry.label;
			// System processes get a trailing space and ignored ones get " ~"; system takes
			// precedence.
			if (processentry.isSystem)
				userName = userName + " ";
			else if (activity.ignoredProcesses
					.contains(processentry.processInfo.processName))
				userName = userName + " ~";
			textview.setText(userName);
			// Text colour follows the process importance value; any value not listed falls through
			// to the default colour.
			switch (processentry.processInfo.importance) {
			case 100:
				textview.setTextColor(-16777216);
				break;
			case 200:
			case 130:
				textview.setTextColor(-12303292);
				break;
			case 300:
				textview.setTextColor(-7829368);
				break;
			case 400:
				textview.setTextColor(-16777216);
				break;
			default:
				textview.setTextColor(-16776961);
				break;
			}
			if (processentry.icon == null) {
				try {
					imageview.setImageResource(R.drawable.android);
				} catch (Exception exception) {
					imageview.setImageResource(R.drawable.android);
				}
			} else {
				imageview.setImageDrawable(processentry.icon);
			}
			if (flag) {
				textview1.setVisibility(0);
				textview1.setText(processentry.memText);
			} else {
				textview1.setVisibility(4);
			}
			// The traffic header visibility is toggled from each row, so it reflects the last
			// bound row.
			if (flag2) {
				activity.trafficHeader.setVisibility(0);
				NetworkSample ns2 = new NetworkSample();

				try {
					NetworkSample networkSample = (NetworkSample) activity.networkSamples
							.get(processentry.processInfo.processName);

					if (networkSample != null) {
						ns2.setRxBytes(networkSample.getRxBytes());
						ns2.setTxBytes(networkSample.getTxBytes());

						// Receive and transmit are summed; for example 1500 received plus 600 sent
						// gives 2100, shown as "2KB/s" after integer division.
						long total = networkSample.getRxBytes()
								+ networkSample.getTxBytes();

						if (total == 0) {
							textview3.setTextColor(Color.GRAY);
						} else {
							textview3.setTextColor(Color.RED);
						}

						// Any total above 1024 takes this branch, so the MB branch below is never
						// reached.
						if (total > 1024) {
							// KB
							textview3
									.setText(String.valueOf(total / 1024) + "KB/s");
						} else if (total > 1024 && total < 1024 * 1024) {
							// MB
							textview3
									.setText(String.valueOf(total / (1024 * 1024))
											+ "MB/s");
						} else {
							// B
							textview3.setText(String.valueOf(total) + "B/s");
						}
					} else {
						textview3.setText("");
						textview3.setTextColor(Color.GRAY);
					}
				} catch (Exception e) {
					SystemUtils.logErrorToFile(
							"Error in traffic snapshot2", e);
				}

			} else {
				textview3.setText("");
				activity.trafficHeader.setVisibility(4);
			}
			if (flag1) {
				long cpuPercentage = 0;
				textview2.setVisibility(0);
				// A zero previous sample means no baseline yet, so the delta counts as 0.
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
				textview2.setText((new StringBuilder()).append(String
						.valueOf(cpuPercentage)).append("%").toString());
				if (cpuPercentage > 0)
					textview2.setTextColor(Color.RED);
				else
					textview2.setTextColor(Color.GRAY);
			} else {
				textview2.setVisibility(4);
			}
		}
		return view;
	}
}
