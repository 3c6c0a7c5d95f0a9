/*
 * Robolectric tests cover the recorded-sets screen opened from drawer position 3 and the screens
 * below it: the set list with its two sorts, long-press protect, unprotect and delete, a set's
 * process list and a process's graphs. store() runs before each test, and each test seeds the
 * database before any activity starts. Screens are opened by clicking a row, then building the
 * next activity from the intent the previous one started. AsyncTask work runs at once on the
 * calling thread, so only the main looper has to be idled.
 */
package com.torroren.ProcessProfiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.torroren.ProcessProfiler.sysinfo.AnalysisSample;
import com.torroren.ProcessProfiler.sysinfo.BatteryReading;
import com.torroren.ProcessProfiler.sysinfo.CpuSample2;
import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.ProcessRecord;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Drawer item 3 "recorded sets": the list, its sorts, protect/unprotect/delete, a set's processes, a process's graphs. */
@RunWith(RobolectricTestRunner.class)
public class RecordedSetsTest {
	/**
	 * Set names, also used as each set's session stamps; NEW sorts first by date.
	 */
	static final String OLD = "2024-01-01 10:00:00", NEW = "2024-01-02 10:00:00";

	@Before
	public void store() {
		// rows are written before the launcher starts: first the new process's database
		Host.fresh();
		Host.installedBy("com.android.vending");
		// DataSetLoadTask's background part runs at once; its result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Saves a set as the recording does: each sample is "process,cpu%,memoryKB,time". */
	static void record(String set, String... samples) {
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.open();
		// The set name is both session stamp, with time 0.
		ProfilerDatabase.startSession(set, set, "MANUAL", 0);
		ArrayList<AnalysisSample> rows = new ArrayList<AnalysisSample>();
		ArrayList<NetworkSample> net = new ArrayList<NetworkSample>();
		for (String s : samples) {
			// Fields are name, cpu, memory KB and time; a string with fewer fields throws.
			String[] v = s.split(",");
			AnalysisSample a = new AnalysisSample();
			a.setName = set;
			// Process and package share the name.
			a.processName = a.packageName = v[0];
			a.cpuPercent = Integer.parseInt(v[1]);
			a.memoryKb = Integer.parseInt(v[2]);
			a.dateTime = v[3];
			rows.add(a);
			NetworkSample n = new NetworkSample();
			// Each sample receives 100 and sends 50, so app.one's two samples in the older set
			// show as Net:200KB.
			n.setRxBytes(100);
			n.setTxBytes(50);
			net.add(n);
		}
		BatteryReading b = new BatteryReading();
		b.setTimestamp(set);
		// One battery reading per set; 312 is shown as a peak of 31.2°C.
		b.setTemperature(312);
		ArrayList<BatteryReading> batt = new ArrayList<BatteryReading>();
		batt.add(b);
		ArrayList<CpuSample2> temps = new ArrayList<CpuSample2>();
		// One default CPU temperature row, so every set has a cputemp row for the delete test to
		// count.
		temps.add(new CpuSample2());
		ProfilerDatabase.saveSession(rows, net, batt, temps);
	}

	/** Two sets: the older one has the higher summed peak CPU (50 + 5 against 10 + 20). */
	static void twoSets() {
		// Older set: app.one peaks at 50 and app.two at 5, summed to 55. Newer set: 10 + 20 = 30.
		// So the CPU sort puts the older set first.
		record(OLD, "app.one,30,2048,2024-01-01 10:00:05", "app.two,5,1024,2024-01-01 10:00:05",
				"app.one,50,3072,2024-01-01 10:00:10");
		record(NEW, "app.three,10,4096,2024-01-02 10:00:05", "app.one,20,1024,2024-01-02 10:00:05");
	}

	/** The launcher, then drawer item 3, then the recorded-sets screen it starts. */
	static ListFilesActivity openSets() {
		BigBrotherActivity main = Host.start().get();
		ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
		// Clicks drawer item 3; Robolectric records the started intent without launching it, so
		// the next line takes it.
		drawer.performItemClick(drawer.getChildAt(3), 3, 3);
		Host.idle();
		Intent list = shadowOf(main).getNextStartedActivity();
		ListFilesActivity sets = Robolectric.buildActivity(ListFilesActivity.class, list).setup().get();
		Host.idle();
		return sets;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String names(ListView list) {
		String s = "";
		// Reads only laid-out children, not the whole adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			s += text(list.getChildAt(i), R.id.txtSetName) + ";";
		}
		return s;
	}

	/** Long-presses a row and picks the context menu item with that title. */
	static void menu(ListView list, int row, String title) {
		list.getChildAt(row).performLongClick();
		Host.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < d.getListView().getCount(); i++) {
			// Compares each item's text with the title and clicks every match; no match passes
			// silently.
			if (d.getListView().getAdapter().getItem(i).toString().equals(title)) {
				shadowOf(d).clickOnItem(i);
			}
		}
		Host.idle();
	}

	static int count(String sql) {
		return ProfilerDatabase.countRows(sql);
	}

	@Test
	public void listShowsSetsByDateAndByCpu() {
		twoSets();
		ListFilesActivity sets = openSets();
		ListView list = sets.getListView();
		// Newest first by default.
		assertEquals(NEW + ";" + OLD + ";", names(list));
		View row = list.getChildAt(1);
		assertEquals("Peak CPU (sum): 55%", text(row, R.id.txtSetCpu));
		// The older set has three samples; its peak memory of 3072 KB shows as 3MB.
		assertEquals("Samples: 3", text(row, R.id.txtSetSamples));
		assertEquals("Peak temp: 31.2°C", text(row, R.id.txtSetTemp));
		assertEquals("Peak memory: 3MB", text(row, R.id.txtSetMem));

		sets.findViewById(R.id.txtSortLen).performClick();
		Host.idle();
		assertEquals(OLD + ";" + NEW + ";", names(sets.getListView()));
		// The CPU header now reads as sorted, and clicking the name header brings back date order.
		assertEquals(sets.getString(R.string.dsLayoutSortedByCPU), text(sets.getWindow().getDecorView(), R.id.txtSortLen));

		sets.findViewById(R.id.txtSortName).performClick();
		Host.idle();
		assertEquals(NEW + ";" + OLD + ";", names(sets.getListView()));
		assertEquals(sets.getString(R.string.dsLayoutClickToSortByCPU), text(sets.getWindow().getDecorView(), R.id.txtSortLen));
	}

	/** The sort chosen last is the one the list opens with, headers included. */
	@Test
	public void savedSortIsUsedOnOpening() {
		twoSets();
		ListFilesActivity sets = openSets();
		// The CPU sort is picked and the screen closed; the reopened list comes up in CPU order.
		sets.findViewById(R.id.txtSortLen).performClick();
		sets.finish();
		ListFilesActivity again = openSets();
		assertEquals(OLD + ";" + NEW + ";", names(again.getListView()));
		assertEquals(again.getString(R.string.dsLayoutClickToSortByDate), text(again.getWindow().getDecorView(), R.id.txtSortName));
	}

	@Test
	public void longPressProtectsUnprotectsAndDeletes() {
		twoSets();
		ListFilesActivity sets = openSets();
		menu(sets.getListView(), 1, "Protect");
		// countRows returns the query's single value, here the lock flag.
		assertEquals(1, count("select set_locked from torroren_header where set_name='" + OLD + "'"));
		assertEquals("Protected", text(sets.getListView().getChildAt(1), R.id.txtSetLock));
		menu(sets.getListView(), 1, "Unprotect");
		assertEquals(0, count("select set_locked from torroren_header where set_name='" + OLD + "'"));
		assertEquals("Not protected", text(sets.getListView().getChildAt(1), R.id.txtSetLock));

		menu(sets.getListView(), 1, "Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals(2, sets.getListView().getChildCount());

		menu(sets.getListView(), 1, "Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("Set deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(NEW + ";", names(sets.getListView()));
		// Deleting the older set empties its rows in all four tables and leaves the newer set's
		// rows.
		for (String table : new String[] { "header", "analysis", "battery", "cputemp" }) {
			assertEquals(table, 0, count("select count(*) from torroren_" + table + " where set_name='" + OLD + "'"));
			assertTrue(table, count("select count(*) from torroren_" + table + " where set_name='" + NEW + "'") > 0);
		}
	}

	@Test
	public void setOpensToItsProcesses() {
		twoSets();
		ProcessListActivity procs = openSet(openSets(), 1);
		assertEquals(OLD, procs.getIntent().getStringExtra("set_name"));
		assertEquals(OLD + "\nPeak CPU, summed over its processes: 55%", text(procs.getWindow().getDecorView(), R.id.txtSetSummary));
		ListView rows = procs.getListView();
		assertEquals(2, rows.getCount());
		// app.one: peak 50 %, peak memory 3072 KB, 2 x 100 KB received
		View row = rows.getChildAt(0);
		assertEquals("app.one", text(row, R.id.processName));
		// app.one's peak is 50 of its 30 and 50 samples; memory 3072 KB shows as 3MB.
		assertEquals("50", ((ProcessRecord) rows.getItemAtPosition(0)).getMaxCpu());
		assertEquals("3MB", text(row, R.id.mem));
		assertEquals("Net:200KB", text(row, R.id.maxNetRX));

		procs.finish();
		// Finishing hands the set name back with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(procs).getResultCode());
		assertEquals(OLD, shadowOf(procs).getResultIntent().getStringExtra("set_name"));
	}

	@Test
	public void processOpensToGraphsOfItsSamples() {
		twoSets();
		ProcessDetailsChart2 chart = chart(openSet(openSets(), 1), 0);
		assertEquals("app.one\n" + OLD, text(chart.getWindow().getDecorView(), R.id.txtChartProcess));
		assertEquals(View.GONE, chart.findViewById(R.id.txtChartNoData).getVisibility());
		// two samples: CPU 30 and 50 %, memory 2 and 3 MB, 100 KB received each time
		GraphView cpu = graph(chart, R.id.graphProcCpu);
		// Two samples sit at x 0 and 1, so the largest x is 1.
		assertEquals(1d, cpu.getMaxX(true), 0);
		assertEquals(50d, cpu.getMaxY(), 0);
		assertEquals(3d, graph(chart, R.id.graphProcMem).getMaxY(), 0);
		assertEquals(100d, graph(chart, R.id.graphProcNet).getMaxY(), 0);
	}

	/** From the main screen's history, "show graphs" takes the process's samples of every set. */
	@Test
	public void mainScreenGraphsTakeEverySet() {
		twoSets();
		BigBrotherActivity main = Host.start().get();
		ListView history = main.getListView();
		menu(history, 0, main.getString(R.string.ShowGraphs));
		Intent intent = shadowOf(main).getNextStartedActivity();
		// An empty set name means samples from every set.
		assertEquals("", intent.getStringExtra("set_name"));
		ProcessDetailsChart2 chart = Robolectric.buildActivity(ProcessDetailsChart2.class, intent).setup().get();
		assertEquals("app.one\nAll recorded sets", text(chart.getWindow().getDecorView(), R.id.txtChartProcess));
		// 30 and 50 % in the older set, 20 % in the newer one
		assertEquals(2d, graph(chart, R.id.graphProcCpu).getMaxX(true), 0);
	}

	/** Samples above 100 % CPU stay out of the graphs; a process left with none says so. */
	@Test
	public void chartLeavesOutSamplesAbove100() {
		record(OLD, "app.busy,100,2048,2024-01-01 10:00:05", "app.busy,150,2048,2024-01-01 10:00:10",
				"app.spike,150,4096,2024-01-01 10:00:10");
		ProcessListActivity procs = openSet(openSets(), 0);
		ProcessDetailsChart2 spike = chart(procs, 0), busy = chart(procs, 1);
		assertEquals("app.spike", spike.processName);
		assertEquals(View.VISIBLE, spike.findViewById(R.id.txtChartNoData).getVisibility());
		assertEquals(View.GONE, spike.findViewById(R.id.layoutCharts).getVisibility());
		// Of app.busy's 100 and 150, only 100 stays, a single point at x 0. app.spike's only
		// sample is dropped, so it shows the no-data text.
		assertEquals(0d, graph(busy, R.id.graphProcCpu).getMaxX(true), 0);
		assertEquals(100d, graph(busy, R.id.graphProcCpu).getMaxY(), 0);
	}

	/** Taps a set and opens the process list it starts. */
	static ProcessListActivity openSet(ListFilesActivity sets, int row) {
		sets.getListView().performItemClick(sets.getListView().getChildAt(row), row, row);
		// The started intent must exist, or the build gets null.
		return Robolectric.buildActivity(ProcessListActivity.class, shadowOf(sets).getNextStartedActivity()).setup().get();
	}

	/** Taps a process and opens the graphs it starts. */
	static ProcessDetailsChart2 chart(ProcessListActivity procs, int row) {
		procs.getListView().performItemClick(procs.getListView().getChildAt(row), row, row);
		return Robolectric.buildActivity(ProcessDetailsChart2.class, shadowOf(procs).getNextStartedActivity()).setup().get();
	}

	static GraphView graph(Activity a, int id) {
		// Each graph is the first child of its container layout.
		return (GraphView) ((LinearLayout) a.findViewById(id)).getChildAt(0);
	}

	@Test
	public void emptyDatabaseShowsDialogThatLeaves() {
		// Nothing is seeded, so the list is empty and the error dialog shows; its positive button
		// closes the screen.
		ListFilesActivity sets = openSets();
		assertEquals(0, sets.getListView().getCount());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(sets.getString(R.string.dsLayoutSomethingWentWrong), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(sets.isFinishing());
	}
}
