package com.torroren.ProcessProfiler;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfiler.sysinfo.CpuTimes;
import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.ProcessInfo;
import com.torroren.ProcessProfiler.sysinfo.SystemInfo;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;
import com.torroren.swipe.SwipeTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The task manager (drawer items "Task manager" and "Live tasks"): the running processes with their
 * memory, CPU share and network rate, refreshed every pass (ProcessListHandler message 1, then
 * refreshRunnable at the "refresh_interval" setting). A tap runs the "default_tap_action", a swipe
 * to the left ends the process and a swipe to the right ignores it (ProcessActionCallback).
 * <p>
 * Action codes: 0 shows the action menu, 1 switches to the app, 2 ends the process, 3 shows its
 * details, 4 adds it to the ignore list. The menu lists 1 to 4 (ProcessChoiceClickListener adds one
 * to the choice index).
 */
public class TaskProcessMgrActivity extends SherlockListActivity {

	/** The SharedPreferences file of the task manager's settings (see Prefs). */
	static final String prefsName = "task_manager";

	/** Direction of the last sort by each header: name, memory, CPU. */
	static boolean nameAscending;
	/**
	 * These flags are static, so every instance of this activity shares them.
	 */
	static boolean valueAscending;
	static boolean trafficAscending;

	final ProcessStore store = new ProcessStore();
	final ProcessListHandler handler = new ProcessListHandler(this);
	/**
	 * Null until something starts the thread. onPause only sets its cancelled flag.
	 */
	ResourceUpdateThread resourceThread;
	ProcessListAdapter adapter;
	ListView listView;
	CheckBox advancedCheckBox;
	View trafficHeader;
	private View memHeader;
	private View cpuHeader;
	private TextView totalsText;

	/** Names on the "ignore_list" setting, read every pass. */
	ArrayList<String> ignoredProcesses = new ArrayList<String>();
	/** Bytes per second each process (by process name) received and sent since the last pass. */
	HashMap<String, NetworkSample> networkSamples = new HashMap<String, NetworkSample>();
	/** CPU time of all cores since the last pass, in ms; 0 before the second pass. */
	long totalCpuTime;
	/**
	 * The previous /proc/stat total. It is 0 before the first pass, which keeps totalCpuTime at 0
	 * then.
	 */
	private long lastCpuTotal;
	/**
	 * elapsedRealtime of the last pass. The first elapsed therefore counts from boot, but no rate
	 * comes from it because uidTraffic is still empty.
	 */
	private long lastPassTime;
	/** Received and sent byte totals by uid at the last pass. */
	private HashMap<Integer, long[]> uidTraffic = new HashMap<Integer, long[]>();

	/** Reads the processes again and shows them (message 1 schedules the next run). */
	final Runnable refreshRunnable = new Runnable() {
		public void run() {
			// The pass runs first and message 1 then schedules the next, so the interval counts
			// from the end of a pass and passes never overlap.
			updateProcesses();
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_mgr);
		listView = getListView();
		adapter = new ProcessListAdapter(this, this);
		setListAdapter(adapter);
		SwipeTouchListener touchListener = new SwipeTouchListener(listView,
				new ProcessActionCallback(this));
		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(touchListener.createScrollListener());

		trafficHeader = findViewById(R.id.txtTmTraffic);
		memHeader = findViewById(R.id.txtTmSortMem);
		cpuHeader = findViewById(R.id.txtTmSortCpu);
		totalsText = (TextView) findViewById(R.id.txtTmTotals);
		findViewById(R.id.txtTmSortName).setOnClickListener(new ToggleFirstSettingListener(this));
		memHeader.setOnClickListener(new ToggleSecondSettingListener(this));
		cpuHeader.setOnClickListener(new ToggleThirdSettingListener(this));

		// Shown until a nonzero value is stored under btnSwipeIntro1.
		if (SystemUtils.getIntPref("btnSwipeIntro1", this, 0) == 0) {
			new AlertDialog.Builder(this).setTitle(R.string.information)
					.setMessage(R.string.tm_swipe_intro).setCancelable(false)
					.setPositiveButton(R.string.OK, new SwipeIntroClickListener(this)).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A header click flips the direction of the order the list is sorted by now.
		int sortOrder = Prefs.getInt(this, prefsName, "sort_order_type", 0);
		// A flag is true only when its order is the stored one and the direction is 1. For
		// example, order 2 with direction 1 sets only valueAscending.
		int sortDirection = Prefs.getInt(this, prefsName, "sort_direction", 1);
		nameAscending = sortOrder == 0 && sortDirection == 1;
		valueAscending = sortOrder == 2 && sortDirection == 1;
		trafficAscending = sortOrder == 3 && sortDirection == 1;
		// One pass right away, so the list is filled before the first timed refresh.
		updateProcesses();
		// Posted, so it runs after onResume has returned.
		handler.post(new AdvancedCheckboxInitRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both the runnable and message 1 are removed, because either one would restart the
		// refresh loop.
		handler.removeCallbacks(refreshRunnable);
		handler.removeMessages(1);
		// Only a flag is set; the thread is neither interrupted nor joined here.
		if (resourceThread != null)
			resourceThread.cancelled = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		store.clearAll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.tm_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1)
			startActivity(new Intent(this, TaskProcessMgrActivity.ProcessSettings.class));
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The stored tap action decides what a tap does; the default 0 opens the menu.
		performAction((ProcessEntry) adapter.getItem(position),
				Prefs.getInt(this, prefsName, "default_tap_action", 0));
	}

	/**
	 * One pass: fills the store with the running processes as the host reports them. The activity
	 * manager gives the app processes with their importance; /proc gives every other process with
	 * a command line (current Android reports only this app's own). Memory (resident KB) and CPU
	 * time come from /proc/&lt;pid&gt;/stat, the CPU change of the whole machine from /proc/stat,
	 * the network rate from the uid's traffic totals. Sorted by the saved order and direction.
	 */
	final void updateProcesses() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// A copy, so the /proc processes can be appended to it.
		ArrayList<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// getRunningAppProcesses returns null when there are none; that is taken as an empty list.
		List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
		if (running != null)
			processes.addAll(running);
		// Pids the activity manager already reported, so /proc adds each process only once.
		HashSet<Integer> reported = new HashSet<Integer>();
		for (ActivityManager.RunningAppProcessInfo info : processes)
			reported.add(info.pid);
		HashMap<Integer, ProcessInfo> procByPid = new HashMap<Integer, ProcessInfo>();
		ProcessInfo[] procs = SystemInfo.getProcessList();
		if (procs != null) {
			for (ProcessInfo p : procs) {
				// Every /proc process goes into the lookup, kernel threads included, for memory
				// and CPU time.
				procByPid.put(p.pid, p);
				// kernel threads have no command line
				if (!reported.contains(p.pid) && p.cmdline.length() > 0) {
					ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
							p.cmdline.split(" ")[0], p.pid, null);
					// The uid is copied so the system flag and the network rate work for these
					// processes too.
					info.uid = p.uid;
					processes.add(info);
				}
			}
		}

		try {
			CpuTimes cpuTimes = new SystemInfo().getCpuTimes();
			// Only user, system and idle are summed. For example, totals of 50000 and then 50300
			// give 300 for this pass.
			long cpuTotal = cpuTimes.user + cpuTimes.system + cpuTimes.idle;
			// 0 on the first pass, where no earlier total exists; refreshTotals then shows 0%.
			totalCpuTime = lastCpuTotal == 0 ? 0 : cpuTotal - lastCpuTotal;
			lastCpuTotal = cpuTotal;
		} catch (Exception e) {
			SystemUtils.logErrorToFile("Task manager: /proc/stat", e);
		}
		long now = SystemClock.elapsedRealtime();
		long elapsed = now - lastPassTime;
		lastPassTime = now;

		ignoredProcesses = Prefs.getStringList(this, prefsName, "ignore_list");
		// ignore_action 1 leaves ignored processes out; any other value lists them.
		boolean hideIgnored = Prefs.getInt(this, prefsName, "ignore_action", 0) == 1;
		HashMap<String, NetworkSample> samples = new HashMap<String, NetworkSample>();
		HashMap<Integer, long[]> traffic = new HashMap<Integer, long[]>();
		// Locked so no other holder of the store's lock sees the list half rebuilt.
		synchronized (store) {
			// Entries are reused by pid so the last pass's CPU time carries over.
			HashMap<Integer, ProcessEntry> previous = new HashMap<Integer, ProcessEntry>();
			for (ProcessEntry entry : store.processList)
				previous.put(entry.processInfo.pid, entry);
			store.processList.clear();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (hideIgnored && ignoredProcesses.contains(info.processName))
					continue;
				ProcessEntry entry = previous.get(info.pid);
				// A pid now held by a different process gets a new entry, so its CPU time is not
				// measured against the old process.
				if (entry == null || !info.processName.equals(entry.processInfo.processName)) {
					entry = new ProcessEntry();
					// label and icon already found for this name (ResourceUpdateThread's cache)
					ProcessEntry cached = store.processMap.get(info.processName);
					if (cached != null) {
						entry.label = cached.label;
						entry.icon = cached.icon;
					}
				}
				entry.processInfo = info;
				// Uids below FIRST_APPLICATION_UID (10000) are treated as system.
				entry.isSystem = info.uid < android.os.Process.FIRST_APPLICATION_UID;
				ProcessInfo p = procByPid.get(info.pid);
				// A new entry gets 0 here, and refreshTotals skips entries whose previous time is
				// 0.
				entry.cpuTimePrev = entry.cpuTimeNow;
				// clock ticks to ms at the 100 ticks per second getCpuTimes counts with
				entry.cpuTimeNow = p == null ? 0 : (p.utime + p.stime) * 10;
				entry.memory = p == null ? 0 : p.memoryKb;
				// The formatter takes bytes: 20480 KB becomes 20971520 bytes and shows as 20 MB.
				entry.memText = Formatter.formatShortFileSize(this, entry.memory * 1024);
				// A negative uid gets no rate and no traffic record.
				if (info.uid >= 0) {
					long rx = TrafficStats.getUidRxBytes(info.uid);
					long tx = TrafficStats.getUidTxBytes(info.uid);
					long[] last = uidTraffic.get(info.uid);
					// TrafficStats returns a negative value where it is unsupported. A uid's first
					// appearance only records its totals.
					if (last != null && elapsed > 0 && rx >= 0 && tx >= 0) {
						NetworkSample sample = new NetworkSample();
						// For example, 500000 more bytes over an elapsed 2000 ms give 250000 bytes
						// per second.
						sample.setRxBytes((rx - last[0]) * 1000 / elapsed);
						sample.setTxBytes((tx - last[1]) * 1000 / elapsed);
						// Keyed by name, so two processes of one uid each show the uid's whole
						// rate.
						samples.put(info.processName, sample);
					}
					// Only uids seen in this pass are kept; uids that have gone are dropped with
					// the old map.
					traffic.put(info.uid, new long[] { rx, tx });
				}
				store.processList.add(entry);
			}
			store.sort(Prefs.getInt(this, prefsName, "sort_order_type", 0),
					Prefs.getInt(this, prefsName, "sort_direction", 1));
		}
		// Both maps are replaced whole after the loop, so neither is ever seen half filled.
		uidTraffic = traffic;
		networkSamples = samples;
	}

	/**
	 * Sorts by a header: stores the order and direction for the next passes and sorts the store.
	 */
	final void updateSort(int sortOrder, int sortDirection) {
		Prefs.setInt(this, prefsName, "sort_order_type", sortOrder);
		Prefs.setInt(this, prefsName, "sort_direction", sortDirection);
		// Stored first, so every later pass sorts the same way.
		store.sort(sortOrder, sortDirection);
	}

	/**
	 * Shows the headers of the shown columns and the totals.
	 */
	final void showAdvancedItems() {
		memHeader.setVisibility(Prefs.getBoolean(this, prefsName, "show_mem") ? View.VISIBLE
				: View.INVISIBLE);
		cpuHeader.setVisibility(Prefs.getBoolean(this, prefsName, "show_cpu") ? View.VISIBLE
				: View.INVISIBLE);
		// The totals show whatever the column settings; only the headers follow show_mem and
		// show_cpu.
		totalsText.setVisibility(View.VISIBLE);
	}

	final void hideAdvancedItems() {
		// INVISIBLE keeps the headers' space so the other headers stay in place; GONE removes the
		// totals line entirely.
		memHeader.setVisibility(View.INVISIBLE);
		cpuHeader.setVisibility(View.INVISIBLE);
		totalsText.setVisibility(View.GONE);
	}

	/**
	 * Count, summed memory and summed CPU share of the listed processes.
	 */
	final void refreshTotals() {
		int count = adapter.getCount();
		long memory = 0;
		long cpuTime = 0;
		for (int i = 0; i < count; i++) {
			ProcessEntry entry = (ProcessEntry) adapter.getItem(i);
			memory += entry.memory;
			// Entries seen for the first time have no earlier CPU time and add nothing.
			if (entry.cpuTimePrev != 0)
				cpuTime += entry.cpuTimeNow - entry.cpuTimePrev;
		}
		// This avoids dividing by 0 on the first pass, and the result is capped: 450 ms of process
		// time over 300 ms of machine time gives 150, shown as 100.
		long cpuPercentage = totalCpuTime == 0 ? 0 : Math.min(100, cpuTime * 100 / totalCpuTime);
		totalsText.setText(getString(R.string.tm_totals, count,
				Formatter.formatShortFileSize(this, memory * 1024), cpuPercentage));
	}

	/**
	 * Asks before running the action on the row at position, until the "don't show again" button
	 * stored 1 under prefKey.
	 */
	final void confirmAction(String message, String prefKey, int position, int action) {
		new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(message)
				.setPositiveButton(R.string.yes, new ProcessItemClickListener(this, position, action))
				.setNeutralButton(R.string.btnDontShowAgain, new TipActionClickListener(this, prefKey))
				.setNegativeButton(R.string.cancel, new CancelClickListener(this)).show();
	}

	/**
	 * Runs an action code (see the class comment) on the entry. An ignored process is neither
	 * ended nor ignored again.
	 */
	final void performAction(ProcessEntry entry, int action) {
		if (entry == null)
			return;
		ActivityManager.RunningAppProcessInfo info = entry.processInfo;
		String name = entry.label == null ? info.processName : entry.label;
		boolean ignored = ignoredProcesses.contains(info.processName);
		if (ignored && (action == 2 || action == 4)) {
			Toast.makeText(this, getString(R.string.tm_ignored_refused, name), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The first package of the process, else the name up to any ':'. So
		// "com.example.app:remote" gives "com.example.app".
		String packageName = info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0]
				: info.processName.split(":")[0];
		switch (action) {
		case 0:
			String[] actions = getResources().getStringArray(R.array.tm_tap_actions);
			new AlertDialog.Builder(this).setTitle(name)
					.setItems(Arrays.copyOfRange(actions, 1, actions.length),
							new ProcessChoiceClickListener(this, ignored, entry))
					.setNegativeButton(R.string.cancel, new DismissClickListener(this)).show();
			break;
		case 1:
			Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
			if (launch == null)
				Prefs.showToast(this, R.string.tm_no_switch);
			else
				startActivity(launch);
			break;
		case 2:
			// For this app's own process the activity finishes first, and ProcessKiller runs later
			// from the handler.
			if (info.pid == android.os.Process.myPid()) {
				finish();
				handler.post(new ProcessKiller());
			} else {
				((ActivityManager) getSystemService(ACTIVITY_SERVICE))
						.killBackgroundProcesses(packageName);
				android.os.Process.killProcess(info.pid);
			}
			break;
		case 3:
			String details = getString(R.string.proc_name) + ": " + info.processName + "\n"
					+ getString(R.string.pkg_name) + ": " + packageName + "\n"
					+ getString(R.string.pid) + ": " + info.pid + "\n"
					+ getString(R.string.uid) + ": " + info.uid + "\n"
					+ getString(R.string.tm_memory) + ": " + entry.memText;
			String[] labels = getResources().getStringArray(R.array.tm_tap_actions);
			new AlertDialog.Builder(this).setTitle(name).setMessage(details)
					.setPositiveButton(labels[2], new ProcessActionClickListener(this, entry, 2))
					.setNegativeButton(labels[4], new ProcessActionClickListener(this, entry, 4))
					.setNeutralButton(R.string.close, new NeutralClickListener(this)).show();
			break;
		case 4:
			// No duplicate is possible here, because an ignored process returned above before
			// reaching action 4.
			ignoredProcesses.add(info.processName);
			Prefs.setStringList(this, prefsName, "ignore_list", ignoredProcesses);
			// The row stays listed until the next pass, even when ignore_action is 1.
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * The task manager's settings, one row each (title and current value). A tap opens the
	 * setting's choices; the choice's listener puts it on this activity's Intent and calls the
	 * matching applyX(), which stores it, so the task manager uses it on its next pass. The column
	 * rows switch their column on or off at a tap.
	 */
	public static class ProcessSettings extends SherlockListActivity {

		/**
		 * These keys are list rows 6, 7 and 8, in that order.
		 */
		private static final String[] columnKeys = { "show_mem", "show_cpu", "show_net" };

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(R.string.tm_settings_title);
			showSettings();
		}

		/**
		 * Lists the settings with their stored values.
		 */
		final void showSettings() {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			addRow(rows, R.string.tm_set_sort_order, getResources().getStringArray(
					R.array.tm_sort_orders)[Prefs.getInt(this, prefsName, "sort_order_type", 0)]);
			addRow(rows, R.string.tm_set_sort_direction, getResources().getStringArray(
					R.array.tm_sort_directions)[Prefs.getInt(this, prefsName, "sort_direction", 1) == 1 ? 0 : 1]);
			addRow(rows, R.string.tm_set_refresh, getResources().getStringArray(
					R.array.tm_refresh_intervals)[Prefs.getInt(this, prefsName, "refresh_interval", 2)]);
			addRow(rows, R.string.tm_set_tap, getResources().getStringArray(
					R.array.tm_tap_actions)[Prefs.getInt(this, prefsName, "default_tap_action", 0)]);
			addRow(rows, R.string.tm_set_ignore_action, getResources().getStringArray(
					R.array.tm_ignore_actions)[Prefs.getInt(this, prefsName, "ignore_action", 0)]);
			addRow(rows, R.string.tm_set_ignore_list, getString(R.string.tm_ignore_list_summary,
					Prefs.getStringList(this, prefsName, "ignore_list").size()));
			addRow(rows, R.string.tm_set_show_mem, getString(Prefs.getBoolean(this, prefsName,
					"show_mem") ? R.string.tm_shown : R.string.tm_hidden));
			addRow(rows, R.string.tm_set_show_cpu, getString(Prefs.getBoolean(this, prefsName,
					"show_cpu") ? R.string.tm_shown : R.string.tm_hidden));
			addRow(rows, R.string.tm_set_show_net, getString(Prefs.getBoolean(this, prefsName,
					"show_net", false) ? R.string.tm_shown : R.string.tm_hidden));
			setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
					new String[] { "title", "value" }, new int[] { android.R.id.text1,
							android.R.id.text2 }));
		}

		private void addRow(ArrayList<HashMap<String, String>> rows, int title, String value) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", getString(title));
			row.put("value", value);
			rows.add(row);
		}

		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			// The choice travels on this activity's own Intent, and the applyX() methods read it
			// back.
			Intent intent = getIntent();
			switch (position) {
			case 0:
				showChoices(R.string.tm_set_sort_order, R.array.tm_sort_orders,
						Prefs.getInt(this, prefsName, "sort_order_type", 0),
						new SortOrderClickListener(this, intent));
				break;
			case 1:
				showChoices(R.string.tm_set_sort_direction, R.array.tm_sort_directions,
						Prefs.getInt(this, prefsName, "sort_direction", 1) == 1 ? 0 : 1,
						new SortDirectionClickListener(this, intent));
				break;
			case 2:
				showChoices(R.string.tm_set_refresh, R.array.tm_refresh_intervals,
						Prefs.getInt(this, prefsName, "refresh_interval", 2),
						new RefreshIntervalClickListener(this, intent));
				break;
			case 3:
				showChoices(R.string.tm_set_tap, R.array.tm_tap_actions,
						Prefs.getInt(this, prefsName, "default_tap_action", 0),
						new TapActionClickListener(this, intent));
				break;
			case 4:
				showChoices(R.string.tm_set_ignore_action, R.array.tm_ignore_actions,
						Prefs.getInt(this, prefsName, "ignore_action", 0),
						new IgnoreActionClickListener(this, intent));
				break;
			case 5:
				ArrayList<String> list = Prefs.getStringList(this, prefsName, "ignore_list");
				// checked is shared with both listeners, which see the user's ticks in it; every
				// box starts unticked.
				boolean[] checked = new boolean[list.size()];
				new AlertDialog.Builder(this).setTitle(R.string.tm_set_ignore_list)
						.setMultiChoiceItems(list.toArray(new String[list.size()]), checked,
								new CheckedItemListener(this, checked))
						.setPositiveButton(R.string.tm_remove,
								new IgnoreListClickListener(this, list, checked, intent))
						.setNegativeButton(R.string.cancel, null).show();
				break;
			default:
				String key = columnKeys[position - 6];
				// Flips the stored value, using the same defaults as showSettings: false for
				// position 8 (network), true for the others.
				intent.putExtra(key, !Prefs.getBoolean(this, prefsName, key, position != 8));
				applyColumn(key);
				break;
			}
		}

		private void showChoices(int title, int items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			new AlertDialog.Builder(this).setTitle(title)
					.setSingleChoiceItems(items, checkedItem, listener)
					.setNegativeButton(R.string.cancel, null).show();
		}

		final void applySortOrder() {
			Prefs.setInt(this, prefsName, "sort_order_type",
					getIntent().getIntExtra("sort_order_type", 0));
			showSettings();
		}

		final void applySortDirection() {
			Prefs.setInt(this, prefsName, "sort_direction",
					getIntent().getIntExtra("sort_direction", 1));
			showSettings();
		}

		final void applyRefreshInterval() {
			Prefs.setInt(this, prefsName, "refresh_interval",
					getIntent().getIntExtra("refresh_interval", 2));
			showSettings();
		}

		final void applyTapAction() {
			Prefs.setInt(this, prefsName, "default_tap_action",
					getIntent().getIntExtra("default_tap_action", 0));
			showSettings();
		}

		final void applyIgnoreAction() {
			Prefs.setInt(this, prefsName, "ignore_action",
					getIntent().getIntExtra("ignore_action", 0));
			showSettings();
		}

		/**
		 * Stores the names left on the Intent; without the extra the list is empty.
		 */
		final void applyIgnoreList() {
			Prefs.setStringList(this, prefsName, "ignore_list",
					getIntent().getStringArrayListExtra("ignore_list"));
			showSettings();
		}

		final void applyColumn(String key) {
			// The default true applies only without the extra; onListItemClick always puts the
			// extra first.
			Prefs.setBoolean(this, prefsName, key, getIntent().getBooleanExtra(key, true));
			showSettings();
		}
	}
}
