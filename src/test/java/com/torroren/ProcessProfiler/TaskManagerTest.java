/*
 * Drives the task manager opened from the launcher's drawer: its process list, sorting, the tap
 * menu, swipes and its settings screen. report() sets the apps the shadow ActivityManager lists,
 * at pids from PID up, while the test JVM's own process also appears, named from /proc. open()
 * builds the activity from drawer item 6's intent, and idle() steps the main looper, joins the
 * label thread and handles its messages, so each test looks at the list after a pass. Rows are
 * found by process name or pid through the adapter, then scrolled into view by row() before they
 * are read.
 */
package com.torroren.ProcessProfiler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** The task manager, run from the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	static final String VICTIM = "com.example.victim";
	/**
	 * The app's own package; ending it closes the task manager.
	 */
	static final String APP = "com.torroren.ProcessProfiler";
	static final int PID = 4194305; // above any Linux pid_max: no real process
	BigBrotherActivity main;
	/**
	 * Kept so tests can pause and resume the task manager around its settings screen.
	 */
	ActivityController<TaskProcessMgrActivity> c;
	TaskProcessMgrActivity tm;

	@Before
	public void setUp() {
		// Only the installer is set; tests call report() before open() so the first pass sees
		// their apps.
		Host.installedBy("com.android.vending");
	}

	/** The app processes the activity manager reports, with pids PID, PID + 1... */
	static void report(String... names) {
		ArrayList<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
		for (String name : names) {
			// The pid is PID plus the count added so far: report(a, b) gives a PID and b PID + 1,
			// each with its own name as its one package.
			RunningAppProcessInfo p = new RunningAppProcessInfo(name, PID + list.size(),
					new String[] { name });
			p.uid = 10123;
			list.add(p);
		}
		ActivityManager am = (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
		// The list is set as a whole, so a later report() lists only the names passed then.
		shadowOf(am).setProcesses(list);
	}

	/** Starts the launcher and the task manager from drawer item 6 (8 for "live tasks"). */
	Intent drawer(int item) {
		// Each call starts a new launcher, and the returned intent is taken off the queue.
		main = Host.start().get();
		((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, item, item);
		return shadowOf(main).getNextStartedActivity();
	}

	void open() throws Exception {
		// setup runs create, start and resume; the controller stays in c for pause and resume.
		c = Robolectric.buildActivity(TaskProcessMgrActivity.class, drawer(6)).setup();
		tm = c.get();
		idle(0);
	}

	/** Runs the main looper for ms, waits for the label thread and handles its messages. */
	void idle(long ms) throws Exception {
		// idleFor runs the looper tasks due within ms of emulated time, which steps the task
		// manager's timed passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// No label thread may have started yet.
		if (tm.resourceThread != null)
			tm.resourceThread.join();
		Host.idle();
	}

	int position(String name) {
		// The first item with that process name wins; -1 when none has it.
		for (int i = 0; i < tm.adapter.getCount(); i++)
			if (((ProcessEntry) tm.adapter.getItem(i)).processInfo.processName.equals(name))
				return i;
		return -1;
	}

	ProcessEntry entry(int pid) {
		// null when no item has that pid.
		for (int i = 0; i < tm.adapter.getCount(); i++)
			if (((ProcessEntry) tm.adapter.getItem(i)).processInfo.pid == pid)
				return (ProcessEntry) tm.adapter.getItem(i);
		return null;
	}

	View row(String name) {
		return row(position(name));
	}

	/** The row at p, scrolled onto the screen. */
	View row(int p) {
		ListView lv = tm.getListView();
		// setSelection scrolls p into view; the child index is p less the first visible position.
		lv.setSelection(p);
		Host.idle();
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void button(int which) {
		dialog().getButton(which).performClick();
		Host.idle();
	}

	void tap(String name) {
		View row = row(name);
		// Clicks with the row's view and position, as a tap does.
		tm.getListView().performItemClick(row, position(name), 0);
		Host.idle();
	}

	/** Drags the named row from one fraction of the list's width to another. */
	void swipe(String name, float from, float to) {
		View row = row(name);
		ListView lv = tm.getListView();
		// Example from 0.9 to 0.1: down at 0.9w, moves at 0.74w, 0.58w, 0.42w, 0.26w and 0.1w
		// stamped 200 ms apart, up at 0.1w stamped 1000 ms after the down, all at the row's
		// vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, w = lv.getWidth();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * w, y, 0));
		for (int i = 1; i <= 5; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE,
					(from + (to - from) * i / 5) * w, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, to * w, y, 0));
		Host.idle();
	}

	@Test
	public void listsTheMachinesProcessesAndEachPassUpdatesMemoryAndCpu() throws Exception {
		report(APP);
		open();
		// an app process: label and icon from its package
		assertEquals("Process Profiler", text(row(APP), R.id.txt_proc_name));
		assertNotNull(entry(PID).icon);
		// The test JVM's own pid.
		int me = (int) ProcessHandle.current().pid();
		ProcessEntry self = entry(me);
		// named by the first word of its command line
		String cmd = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline"))).split("\0")[0];
		assertEquals(cmd, self.processInfo.processName);
		View row = row(tm.adapter.getPosition(self));
		assertEquals("0%", text(row, R.id.txt_cpu)); // no earlier pass yet
		String mem = text(row, R.id.txt_mem);
		// Memory in KB before the extra allocation.
		long kb = self.memory;
		// this process takes 64 MB more (resident pages, as /proc counts them) and works
		ArrayList<ByteBuffer> taken = new ArrayList<ByteBuffer>();
		// statm's second field is resident pages, times 4 for KB with 4 KB pages. Direct 16 MB
		// buffers are allocated and one byte written per 4 KB page, so their pages become
		// resident, until the resident size is 65536 KB (64 MB) above kb.
		while (4 * Long.parseLong(Files.readAllLines(Paths.get("/proc/self/statm")).get(0)
				.split(" ")[1]) < kb + 65536) {
			taken.add(ByteBuffer.allocateDirect(16 << 20));
			for (int i = 0; i < 16 << 20; i += 4096)
				taken.get(taken.size() - 1).put(i, (byte) 1);
		}
		Host.work(300);
		// Four seconds let a pass read the new memory and a CPU share.
		idle(4000);
		row = row(tm.adapter.getPosition(self));
		assertNotEquals(kb, entry(me).memory);
		assertNotEquals(mem, text(row, R.id.txt_mem));
		assertNotEquals("0%", text(row, R.id.txt_cpu));
		// The totals line starts with the list's count.
		assertTrue(((TextView) tm.findViewById(R.id.txtTmTotals)).getText().toString()
				.startsWith(tm.adapter.getCount() + " processes"));
	}

	/**
	 * Clicks a header and checks each neighbouring pair: the product of direction and the
	 * comparison must not be positive, so 1 means ascending under order and -1 descending.
	 */
	void sortBy(int header, int direction, Comparator<ProcessEntry> order) {
		tm.findViewById(header).performClick();
		Host.idle();
		for (int i = 1; i < tm.adapter.getCount(); i++)
			assertTrue(direction * order.compare((ProcessEntry) tm.adapter.getItem(i - 1),
					(ProcessEntry) tm.adapter.getItem(i)) <= 0);
	}

	/**
	 * The label when one was found, else the process name.
	 */
	static String name(ProcessEntry e) {
		return e.label == null ? e.processInfo.processName : e.label;
	}

	/**
	 * CPU time since the previous pass, or 0 when there was no earlier reading.
	 */
	static long cpu(ProcessEntry e) {
		return e.cpuTimePrev == 0 ? 0 : e.cpuTimeNow - e.cpuTimePrev;
	}

	@Test
	public void eachSortHeaderReordersAndFlips() throws Exception {
		open();
		idle(4000);
		Collator collator = Collator.getInstance();
		// The first name click sorts descending and the second ascending; memory and CPU start
		// ascending and then flip.
		sortBy(R.id.txtTmSortName, -1, (a, b) -> collator.compare(name(a), name(b)));
		sortBy(R.id.txtTmSortName, 1, (a, b) -> collator.compare(name(a), name(b)));
		sortBy(R.id.txtTmSortMem, 1, (a, b) -> Long.compare(a.memory, b.memory));
		sortBy(R.id.txtTmSortMem, -1, (a, b) -> Long.compare(a.memory, b.memory));
		sortBy(R.id.txtTmSortCpu, 1, (a, b) -> Long.compare(cpu(a), cpu(b)));
		sortBy(R.id.txtTmSortCpu, -1, (a, b) -> Long.compare(cpu(a), cpu(b)));
		// Descending by CPU, the top item has used some CPU since its previous pass.
		assertTrue(cpu((ProcessEntry) tm.adapter.getItem(0)) > 0);
		// the next pass keeps the order
		idle(4000);
		// The chosen sort is stored in the task manager's preferences, and the next pass keeps CPU
		// descending.
		assertEquals(3, Prefs.getInt(tm, TaskProcessMgrActivity.prefsName, "sort_order_type", 0));
		assertTrue(cpu((ProcessEntry) tm.adapter.getItem(0)) >= cpu(
				(ProcessEntry) tm.adapter.getItem(tm.adapter.getCount() - 1)));
	}

	@Test
	public void tapOffersTheActionsAndEndAndIgnoreActOnTheProcess() throws Exception {
		report(VICTIM, APP);
		open();
		tap(VICTIM);
		AlertDialog menu = dialog();
		// Four actions, the second being End.
		assertEquals(4, menu.getListView().getCount());
		assertEquals("End", menu.getListView().getItemAtPosition(1));
		shadowOf(menu).clickOnItem(0); // switch to: the process has no launcher screen
		Host.idle();
		assertEquals(tm.getString(R.string.tm_no_switch), ShadowToast.getTextOfLatestToast());
		tap(VICTIM);
		shadowOf(dialog()).clickOnItem(1); // end
		Host.idle();
		ActivityManager am = (ActivityManager) tm.getSystemService(Context.ACTIVITY_SERVICE);
		// Ending passes the package to killBackgroundProcesses, seen as the shadow's background
		// package, and kills the pid.
		assertEquals(VICTIM, shadowOf(am).getBackgroundPackage());
		assertTrue(ShadowProcess.wasKilled(PID));
		tap(VICTIM);
		shadowOf(dialog()).clickOnItem(3); // ignore
		Host.idle();
		// An ignored process shows " ~" after its name and is stored in ignore_list.
		assertEquals(VICTIM + " ~", text(row(VICTIM), R.id.txt_proc_name));
		assertEquals(Arrays.asList(VICTIM),
				Prefs.getStringList(tm, TaskProcessMgrActivity.prefsName, "ignore_list"));
		// Clears the kill records so the next check sees only new kills.
		ShadowProcess.clearKilledProcesses();
		tap(VICTIM);
		shadowOf(dialog()).clickOnItem(1); // end: refused for an ignored process
		Host.idle();
		assertFalse(ShadowProcess.wasKilled(PID));
		// ending the app's own process closes the task manager first
		ShadowProcess.setPid(PID + 1);
		tap(APP);
		shadowOf(dialog()).clickOnItem(1);
		Host.idle();
		assertTrue(tm.isFinishing());
		assertTrue(ShadowProcess.wasKilled(PID + 1));
		// Still VICTIM, so the own process was ended by pid only.
		assertEquals(VICTIM, shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void swipesEndAndIgnoreBehindTheirOneTimeConfirmations() throws Exception {
		report(VICTIM);
		open();
		assertEquals(tm.getString(R.string.tm_swipe_intro),
				shadowOf(dialog()).getMessage().toString());
		// The positive button closes the intro.
		button(AlertDialog.BUTTON_POSITIVE);
		AlertDialog intro = dialog();
		swipe(VICTIM, 0.6f, 0.4f); // a short slow drag does nothing
		// No new dialog was raised.
		assertSame(intro, dialog());
		assertEquals(0f, row(VICTIM).getTranslationX(), 0f);
		swipe(VICTIM, 0.9f, 0.1f); // left: end, asks first
		assertEquals(tm.getString(R.string.killwarning), shadowOf(dialog()).getMessage().toString());
		button(AlertDialog.BUTTON_NEUTRAL); // don't show again
		// Choosing not to be asked again does not end the process.
		assertFalse(ShadowProcess.wasKilled(PID));
		// The warning is off, so this swipe ends at once.
		swipe(VICTIM, 0.9f, 0.1f);
		assertTrue(ShadowProcess.wasKilled(PID));
		assertEquals(-1, position(VICTIM)); // the row goes at once
		idle(4000); // still reported, so back on the next pass
		swipe(VICTIM, 0.1f, 0.9f); // right: ignore, asks first
		assertEquals(tm.getString(R.string.ignorewarning), shadowOf(dialog()).getMessage().toString());
		report("com.example.aaa", VICTIM); // while it asks, a pass puts a process in its place
		idle(4000);
		// Confirming after that pass still ignores VICTIM, not the process now at its old
		// position.
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(VICTIM + " ~", text(row(VICTIM), R.id.txt_proc_name));
		assertEquals(Arrays.asList(VICTIM),
				Prefs.getStringList(tm, TaskProcessMgrActivity.prefsName, "ignore_list"));
		// A right swipe on a process already ignored is refused with a toast.
		swipe(VICTIM, 0.1f, 0.9f);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(tm.getString(R.string.tm_ignored_refused, VICTIM),
				ShadowToast.getTextOfLatestToast());
		// the intro is not shown again
		AlertDialog last = dialog();
		// A new task manager; the latest dialog staying the old one shows no intro was raised.
		Robolectric.buildActivity(TaskProcessMgrActivity.class).setup();
		assertSame(last, dialog());
	}

	/** The task manager's menu opens its settings. */
	ActivityController<TaskProcessMgrActivity.ProcessSettings> settings() {
		// Menu item 1 starts the settings screen.
		shadowOf(tm).clickMenuItem(1);
		Intent i = shadowOf(tm).getNextStartedActivity();
		// Pausing matches the task manager going behind its settings; tests call c.resume()
		// afterwards and expect the changes applied.
		c.pause();
		return Robolectric.buildActivity(TaskProcessMgrActivity.ProcessSettings.class, i).setup();
	}

	void choose(TaskProcessMgrActivity.ProcessSettings s, int setting, int choice) {
		// Clicks the row at index setting; a choice of 0 or more then picks that item from the
		// dialog it opens, while -1 stops after the row click.
		s.getListView().performItemClick(null, setting, setting);
		Host.idle();
		if (choice >= 0) {
			shadowOf(dialog()).clickOnItem(choice);
			Host.idle();
		}
	}

	@Test
	public void eachSettingChangesTheListOnItsNextPass() throws Exception {
		// VICTIM is ignored before the task manager opens.
		Prefs.setStringList(Host.app(), TaskProcessMgrActivity.prefsName, "ignore_list",
				new ArrayList<String>(Arrays.asList(VICTIM)));
		report(VICTIM);
		open();
		assertEquals(VICTIM + " ~", text(row(VICTIM), R.id.txt_proc_name));
		TaskProcessMgrActivity.ProcessSettings s = settings().get();
		choose(s, 0, 2); // sort by memory
		choose(s, 1, 1); // descending
		choose(s, 2, 0); // every second
		choose(s, 3, 3); // a tap shows the details
		choose(s, 4, 1); // ignored processes hidden
		choose(s, 6, -1); // memory column off
		choose(s, 7, -1); // CPU column off
		choose(s, 8, -1); // network column on
		// The second row's summary shows the order chosen.
		assertEquals("Descending", ((TextView) s.getListView().getChildAt(1)
				.findViewById(android.R.id.text2)).getText());
		// Resumed, the task manager rereads the settings.
		c.resume();
		idle(0);
		assertEquals(-1, position(VICTIM));
		for (int i = 1; i < tm.adapter.getCount(); i++)
			assertTrue(((ProcessEntry) tm.adapter.getItem(i - 1)).memory >= ((ProcessEntry) tm.adapter
					.getItem(i)).memory);
		View first = tm.getListView().getChildAt(0);
		// Columns turned off are INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.txt_mem).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.txt_cpu).getVisibility());
		assertEquals(View.INVISIBLE, tm.findViewById(R.id.txtTmSortMem).getVisibility());
		assertEquals(View.VISIBLE, tm.trafficHeader.getVisibility());
		report(VICTIM, "com.example.late");
		// With a pass every second, 1000 ms is enough for the new process to be listed.
		idle(1000);
		assertTrue(position("com.example.late") >= 0);
		// With the tap set to show details, the dialog names the first item's pid.
		tm.getListView().performItemClick(first, 0, 0);
		Host.idle();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(
				"PID: " + ((ProcessEntry) tm.adapter.getItem(0)).processInfo.pid));
	}

	@Test
	public void ignoreListRemovesOnlyCheckedNames() throws Exception {
		Prefs.setStringList(Host.app(), TaskProcessMgrActivity.prefsName, "ignore_list",
				new ArrayList<String>(Arrays.asList("a.one", "b.two")));
		open();
		TaskProcessMgrActivity.ProcessSettings s = settings().get();
		choose(s, 5, -1);
		// Nothing checked: a toast, and both names stay.
		button(AlertDialog.BUTTON_POSITIVE); // nothing checked
		assertEquals(s.getString(R.string.no_item_remove), ShadowToast.getTextOfLatestToast());
		assertEquals(2, Prefs.getStringList(s, TaskProcessMgrActivity.prefsName, "ignore_list").size());
		// Item 0, a.one, is checked and removed.
		choose(s, 5, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("b.two"),
				Prefs.getStringList(s, TaskProcessMgrActivity.prefsName, "ignore_list"));
		// Only b.two is left, so item 0 is b.two, and removing it empties the list.
		choose(s, 5, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Prefs.getStringList(s, TaskProcessMgrActivity.prefsName, "ignore_list").isEmpty());
	}
}
