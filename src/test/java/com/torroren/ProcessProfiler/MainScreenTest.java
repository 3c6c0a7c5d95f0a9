/*
 * Robolectric tests drive the launcher screen, BigBrotherActivity, through its status rows,
 * history list, drawer, buttons, options and context menus, row swipes, start dialogs and capture
 * progress bar. Helpers seed the profiler database with a recorded set, start the activity and
 * poll the main looper until the status refresh has posted. Results are read back from views, from
 * dialogs shown since the last ShadowDialog.reset(), from the next started intent and from
 * database row counts. The field a holds the activity under test, and recorded() calls
 * Host.fresh() only while a is still null.
 */
package com.torroren.ProcessProfiler;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.torroren.ProcessProfiler.sysinfo.AnalysisSample;
import com.torroren.ProcessProfiler.sysinfo.CpuHealth;
import com.torroren.ProcessProfiler.sysinfo.DiskInfo;
import com.torroren.ProcessProfiler.sysinfo.MemoryInfo;
import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The main screen, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Package and process name of the seeded history rows, which rows() counts by.
	 */
	static final String P = "com.example.busy";
	/**
	 * Null until start() or a test assigns it, so recorded() before the first start resets the
	 * host, while recorded() after it adds to the same database.
	 */
	BigBrotherActivity a;

	static String minutesAgo(int minutes) {
		// Formats with the database's own date pattern so the stored stamp parses back. The long
		// literal keeps the product from overflowing int: 90 minutes gives 5,400,000 ms before
		// now.
		return new SimpleDateFormat(ProfilerDatabase.dateTimeFormat).format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	/** A saved set, 90 minutes old: two samples of a process, CPU 20 and 40, 5120 KB, 1 MB received each. */
	void recorded(String name, String pkg) {
		// A call made after start() skips this, so a second set joins the first, as in the swipe
		// test.
		if (a == null) {
			Host.fresh();
		}
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.open();
		String at = minutesAgo(90);
		// Opens the session that saveSession then fills; start and end share the same
		// 90-minute-old stamp.
		ProfilerDatabase.startSession(at, at, "MANUAL", System.currentTimeMillis());
		ArrayList<AnalysisSample> s = new ArrayList<AnalysisSample>();
		ArrayList<NetworkSample> n = new ArrayList<NetworkSample>();
		// Two passes, cpu 20 then 40, which the history row shows as peak 40 and average (20 + 40)
		// / 2 = 30.
		for (int cpu = 20; cpu <= 40; cpu += 20) {
			AnalysisSample x = new AnalysisSample();
			// The set name and the sample time are the same string.
			x.setName = x.dateTime = at;
			x.processName = name;
			x.packageName = pkg;
			x.cpuPercent = cpu;
			x.memoryKb = 5120;
			s.add(x);
			// One network sample per analysis sample; the history row shows the two 1024 readings
			// together as Net:2MB.
			n.add(new NetworkSample());
			n.get(n.size() - 1).setRxBytes(1024);
		}
		// No battery readings, and an empty list for the fourth argument.
		ProfilerDatabase.saveSession(s, n, null, new ArrayList());
	}

	/** The launcher, store-installed, once its first status refresh reached the screen. */
	void start() throws Exception {
		// The installer must be the store's before start; the licence test shows that any other
		// installer gets the unlicensed dialog.
		Host.installedBy("com.android.vending");
		// Clears the dialog record so shown() and dialog() see only this start's dialogs.
		ShadowDialog.reset();
		a = Host.start().get();
		settle();
	}

	/** Waits for the refresh thread to post its status rows (to an emptied battery row). */
	void settle() throws Exception {
		// Up to 500 tries of 10 ms each, idling the looper every time, so at most about 5 s. If
		// the row never fills, the loop just ends and later asserts fail. A refresh must empty the
		// battery row first, or this returns at once.
		for (int i = 0; i < 500 && text(R.id.statusBatteryValue).isEmpty(); i++) {
			Thread.sleep(10);
			Host.idle();
		}
	}

	void click(int id) {
		a.findViewById(id).performClick();
		// Idles so work posted by the click runs before the test asserts.
		Host.idle();
	}

	String str(int id) {
		return a.getString(id);
	}

	String text(int id) {
		// Drops the separator, leaving one view's text.
		return texts(null, id).replace("|", "");
	}

	/** The texts of those views of the row (null: of the screen), each followed by "|". */
	String texts(View row, int... ids) {
		String t = "";
		for (int id : ids) {
			// Each id must name a TextView, or the cast throws.
			t += ((TextView) (row == null ? a.findViewById(id) : row.findViewById(id))).getText() + "|";
		}
		return t;
	}

	static AlertDialog dialog() {
		// Latest dialog of any kind; a dialog that is not an AlertDialog makes the cast throw.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void says(int message) {
		assertEquals(str(message), message());
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(int which) {
		press(dialog(), which);
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Lets the button's listener and anything it posts finish.
		Host.idle();
	}

	/** The dialog (of this start) that shows that message. */
	AlertDialog shown(int message) {
		// Takes the first match that is still showing, so dismissed dialogs with the same text are
		// skipped. Null means none shows it, which tests assert to prove a dialog was not raised.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && str(message).equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	Intent next() {
		// Each call consumes one recorded start, so calls walk through starts in order; null once
		// none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	String nextClass() {
		return next().getComponent().getShortClassName();
	}

	String barText() throws Exception {
		// The bar's label is held in a private field, read here by reflection.
		java.lang.reflect.Field f = TextProgressBar.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(a.progressBar);
	}

	void drawer(int position) {
		((ListView) a.findViewById(R.id.listview_drawer)).performItemClick(null, position, position);
		Host.idle();
	}

	void menu(int id) {
		// Runs the options item through the window, as a menu selection would.
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		Host.idle();
	}

	/** Long-presses the first history row and picks the context item with that title. */
	void contextItem(int title) {
		// The context menu appears as a dialog whose list items are MenuItems; they are matched by
		// title, and the test fails if none matches.
		a.getListView().getChildAt(0).performLongClick();
		Host.idle();
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItemAtPosition(i)).getTitle().equals(str(title))) {
				shadowOf(dialog()).clickOnItem(i);
				Host.idle();
				return;
			}
		}
		fail("no context item " + str(title));
	}

	/** The activity manager reports that one process running, as this test's JVM. */
	static int running(String name) {
		// Uses this JVM's real pid so process details such as thread count can be read from a live
		// process.
		int pid = (int) ProcessHandle.current().pid();
		shadowOf(Host.app().getSystemService(ActivityManager.class))
				.setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(name, pid, null)));
		return pid;
	}

	static int rows(String pkg) {
		return ProfilerDatabase.countRows("select count(*) from torroren_analysis where package_name='" + pkg + "'");
	}

	/** A swipe over the first row, by touch events to the list: down, four moves, up. */
	void swipe(boolean left) {
		ListView list = a.getListView();
		// Starts 2 px in from the edge it leaves and travels 80% of the width; with a width of 480
		// a left swipe runs from 478 to 94.
		float w = list.getWidth(), x = left ? w - 2 : 2, dx = left ? -0.8f * w : 0.8f * w;
		// Vertical middle of the first row.
		float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			// Event 0 is down, 1 to 4 are moves and 5 is up, 50 ms apart; Math.min(i, 4) lets the
			// up land where the last move ended.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, x + dx * Math.min(i, 4) / 4, y, 0));
		}
		Host.idle();
	}

	@Test
	public void licenceVendorCheckRefusesOtherInstallers() throws Exception {
		// Null first, with no installer set, then a second store.
		for (String installer : new String[] { null, "com.amazon.venezia" }) {
			if (installer != null) {
				Host.installedBy(installer);
			}
			a = Host.start().get();
			says(R.string.unlicensed_dialog_body);
			// The start stops a service, and the battery row stays empty because no status refresh
			// posts.
			assertNotNull(shadowOf(Host.app()).getNextStoppedService());
			assertEquals("", text(R.id.statusBatteryValue));
			press(BUTTON_NEUTRAL);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void statusRowsShowThisDeviceAndRating() throws Exception {
		// A last sample 90 minutes old is shown as " 1 hours ago" on the bar.
		SystemUtils.setStringPref("last_run_time_sample", minutesAgo(90), Host.app());
		start();
		// this host's network: mobile data, no Wi-Fi
		assertEquals("Good Condition|80 %|86F|Normal|No|OK|", texts(null, R.id.statusBatteryValue, R.id.statusBattLevelValue,
				R.id.statusTemperatureValue, R.id.statusCPUValue, R.id.statusWifiValue, R.id.statusMobilDataValue));
		assertTrue(barText(), barText().endsWith(" 1 hours ago"));

		// on refresh: an overheated, low battery and low memory rate the device critical
		Host.battery(20, 450, BatteryManager.BATTERY_HEALTH_OVERHEAT);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2048 MB total with 512 MB free is shown as 1536 MB used.
		memory.totalMem = 2048L << 20;
		memory.availMem = 512L << 20;
		memory.lowMemory = true;
		shadowOf(a.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		((TextView) a.findViewById(R.id.statusBatteryValue)).setText("");
		menu(R.id.refresh);
		settle();
		assertEquals("Over Heat|20 %|1536 MB|", texts(null, R.id.statusBatteryValue, R.id.statusBattLevelValue, R.id.statusMemoryValue));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.statusTemperatureValue)).getCurrentTextColor());
		assertEquals(str(R.string.deviceHealthCritical), text(R.id.txtStatus2));

		// a snapshot without a battery reading fills the other rows and leaves the battery's
		CpuHealth health = new CpuHealth();
		health.memory = new MemoryInfo();
		health.memory.usedMb = 100;
		health.disk = new DiskInfo();
		health.disk.freePercent = 50;
		a.updateStatusViews(health);
		assertEquals("20 %|100 MB|50 %|", texts(null, R.id.statusBattLevelValue, R.id.statusMemoryValue, R.id.statusDiskValue));
	}

	@Test
	public void stopWithPidTextThatIsNoNumberKillsNothing() throws Exception {
		// An empty pid string is not parsed into a pid, so no process is killed.
		SystemUtils.killProcessFromUi("", P, Host.app());
		assertFalse(ShadowProcess.wasKilled(0));
	}

	/** A root command that writes nothing to its error stream returns. */
	@Test
	public void shellCommandWithNoErrorOutputEnds() throws Exception {
		// Runs on a daemon thread under a 30-second get, so a command that hangs fails with a
		// TimeoutException instead of blocking the run.
		FutureTask<String> run = new FutureTask<String>(() -> SystemUtils.runShellCommandOutput("echo done\n"));
		Thread shell = new Thread(run);
		shell.setDaemon(true);
		shell.start();
		run.get(30, TimeUnit.SECONDS);
	}

	@Test
	public void historyListShowsEachRecordedColumn() throws Exception {
		recorded(P, P);
		start();
		ListView list = a.getListView();
		// Two samples of one process make one history row.
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		// 5120 KB shows as 5MB, the two 1024 receipts as Net:2MB, and 90 minutes as 1 hours ago.
		assertEquals(P + "|5MB|Net:2MB|(1 hours ago)|", texts(row, R.id.processName, R.id.mem, R.id.maxNetRX, R.id.txtSample));
		assertEquals(40, ((TextProgressBar) row.findViewById(R.id.maxCPU)).getProgress());
		assertEquals(30, ((TextProgressBar) row.findViewById(R.id.avgCPU)).getProgress());

		// the list header explains the list
		ViewGroup parent = (ViewGroup) list.getParent();
		// The header is the list's previous sibling; its first two children open the two
		// explanation dialogs.
		ViewGroup header = (ViewGroup) parent.getChildAt(parent.indexOfChild(list) - 1);
		header.getChildAt(0).performClick();
		says(R.string.lMainTopHistoricalTopImpactDialog);
		press(BUTTON_NEUTRAL);
		header.getChildAt(1).performClick();
		says(R.string.lMainTopHistoricalNoEnoughDataDialog);
		press(BUTTON_NEUTRAL);
	}

	@Test
	public void drawerItemsOpenWhatTheyName() throws Exception {
		start();
		ListView d = a.drawerList;
		assertEquals(str(R.string.ns_menu_main_header) + "|" + str(R.string.ns_menu_snippet1) + "|",
				texts(d.getAdapter().getView(0, null, d), R.id.navHeaderTitle) + texts(d.getAdapter().getView(1, null, d), R.id.navItemName));
		// Entry i is what drawer position i + 3 opens. Entry 1, position 4, is not compared with a
		// started class.
		String[] opens = { ".ListFilesActivity", "", ".ReportActivity", ".TaskProcessMgrActivity", ".LiveActivity",
				".TaskProcessMgrActivity", ".CPUTempDetailsChartActitivty", ".BatteryDetailsChartActitivty",
				".DeviceConfigurationActivity", ".StorageAnalysisActivity", ".SchedulerActivity", ".AboutActivity" };
		for (int i = 0; i < opens.length; i++) {
			drawer(i + 3);
			// The position is put on both sides so a failure names the item.
			assertEquals(i + 3 + opens[i], i + 3 + (i == 1 ? "" : nextClass()));
		}
		// Position 15 opens the store page, and the header at 0 starts nothing.
		drawer(15);
		assertEquals(BigBrotherActivity.marketUrl, next().getDataString());
		drawer(0);
		assertNull(next());
		// the action bar's home button opens the drawer, which hides the options menu items
		shadowOf(a).clickMenuItem(android.R.id.home);
		// Opening the drawer sets hidePaidItems, and picking position 13 closes the drawer and
		// clears it.
		assertTrue(a.drawerLayout.isDrawerOpen(a.drawerList) && a.hidePaidItems);
		drawer(13);
		assertFalse(a.drawerLayout.isDrawerOpen(a.drawerList) || a.hidePaidItems);

		// 2 with no recording running is refused; 1 starts one, then 2 stops it and offers the sets
		drawer(2);
		says(R.string.txtStatusCapturedIsNotRunning);
		drawer(1);
		assertTrue(CPULoggerService.isCapturing());
		next();
		// While a capture runs, position 3 is refused and starts nothing.
		drawer(3);
		says(R.string.txtStatusRecordingalreadyinprogressLong);
		assertNull(next());
		drawer(2);
		assertFalse(CPULoggerService.isCapturing());
		says(R.string.lMainDialogWouldYouLikeToView);
		press(BUTTON_POSITIVE);
		assertEquals(".ListFilesActivity", nextClass());
	}

	@Test
	public void buttonsDoWhatTheirDrawerItemsDo() throws Exception {
		start();
		// Quick start begins a capture and turns into the stop label.
		click(R.id.btnQuickStart);
		assertTrue(CPULoggerService.isCapturing());
		assertEquals(str(R.string.recordactivity_stop), text(R.id.btnQuickStart));
		click(R.id.btnProcess);
		says(R.string.txtStatusRecordingalreadyinprogressLong);
		click(R.id.btnStop);
		assertFalse(CPULoggerService.isCapturing());
		press(BUTTON_POSITIVE);
		assertEquals(".ListFilesActivity", nextClass());
		// A second stop with nothing running is refused.
		click(R.id.btnStop);
		says(R.string.txtStatusCapturedIsNotRunning);
		int[] ids = { R.id.btnProcess, R.id.btnLive, R.id.btnLiveTasks };
		String[] opens = { ".ListFilesActivity", ".LiveActivity", ".TaskProcessMgrActivity" };
		for (int i = 0; i < ids.length; i++) {
			click(ids[i]);
			assertEquals(opens[i], nextClass());
		}
	}

	@Test
	public void optionsMenuItemsOpenWhatTheyName() throws Exception {
		start();
		// The first five are compared by started class and the last two by store address; help and
		// about open the same screen.
		int[] ids = { R.id.settings, R.id.config, R.id.schedule, R.id.about, R.id.help, R.id.removeads, R.id.moreapps };
		String[] opens = { ".PrefefencesActivity", ".DeviceConfigurationActivity", ".SchedulerActivity", ".AboutActivity",
				".AboutActivity", BigBrotherActivity.proMarketUrl, BigBrotherActivity.easyMarketUrl };
		for (int i = 0; i < ids.length; i++) {
			menu(ids[i]);
			assertEquals(opens[i], i < 5 ? nextClass() : next().getDataString());
		}
		// share: ShareActionProvider keeps the intent in its ActivityChooserModel
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Object model = get.invoke(null, a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		Method intent = model.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		assertTrue(((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT).endsWith(BigBrotherActivity.webUrl));
		menu(R.id.exit);
		assertTrue(a.isFinishing());
	}

	@Test
	public void contextMenuInfoGraphsCacheMediaThumbnails() throws Exception {
		recorded(P, P);
		start();
		// P becomes the only running process, carrying this JVM's pid.
		int pid = running(P);
		contextItem(R.string.ProcInfo);
		assertTrue(message(), message().contains("PID: " + pid) && message().contains("Threads: "));
		contextItem(R.string.ShowGraphs);
		assertEquals(P, next().getStringExtra("process_name"));
		contextItem(R.string.ClearAppCache);
		assertEquals("package:" + P, next().getDataString());
		contextItem(R.string.ClearDeviceCache);
		says(R.string.clearDeviceCacheWarning);
		press(BUTTON_NEUTRAL);
		// a clear less than 5 minutes ago asks again
		SystemUtils.setStringPref("last_run_time_cache", "" + (System.currentTimeMillis() - 60000), a);
		contextItem(R.string.ClearDeviceCache);
		says(R.string.forceDeviceCacheWarning);
		press(BUTTON_NEGATIVE);
		contextItem(R.string.DisableMedia);
		says(R.string.featureNotice);
		press(BUTTON_POSITIVE);
		assertEquals(BigBrotherActivity.proMarketUrl, next().getDataString());
		// A thumbnail under the DCIM path's .thumbnails folder, which the delete item removes.
		java.io.File thumb = new java.io.File(BigBrotherActivity.dcimPath + "/.thumbnails/1.jpg");
		thumb.getParentFile().mkdirs();
		assertTrue(thumb.createNewFile());
		contextItem(R.string.DeleteThumbnails);
		assertFalse(thumb.exists());
		says(R.string.Finisheddeletingthumbnails);
		// Only the app's own package runs now, so P reads as not running.
		running(Host.app().getPackageName());
		contextItem(R.string.ProcInfo);
		says(R.string.processNotRunning);
		contextItem(R.string.cancel);
		assertNull(next());
		assertFalse(dialog().isShowing());
		// the database item rebuilds the tables after its question
		menu(R.id.database);
		says(R.string.deleteAllDataConfirm);
		// After yes, the tables are rebuilt empty and the history list shows nothing.
		press(BUTTON_POSITIVE);
		assertEquals(0, rows(P));
		assertEquals(0, a.getListView().getCount());
	}

	@Test
	public void contextMenuStopsProgramAndDeletesHistory() throws Exception {
		recorded(P, P);
		start();
		int pid = running(P);
		contextItem(R.string.StopProgram);
		says(R.string.killwarning);
		// Neutral declines the warning, so no kill.
		press(BUTTON_NEUTRAL);
		assertFalse(ShadowProcess.wasKilled(pid));
		contextItem(R.string.StopProgram);
		// Negative kills and stores killBtnDontShowAgain = 1, so the next stop kills with no
		// dialog.
		press(BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(pid));
		assertEquals(1, SystemUtils.getIntPref("killBtnDontShowAgain", a, 0));
		ShadowProcess.clearKilledProcesses();
		contextItem(R.string.StopProgram);
		assertTrue(ShadowProcess.wasKilled(pid));
		// With P gone from the running list, stop only shows a toast.
		running("other.process");
		contextItem(R.string.StopProgram);
		assertEquals(str(R.string.processNotRunning), ShadowToast.getTextOfLatestToast());

		contextItem(R.string.DeleteFromHistory);
		// Negative keeps both rows; neutral deletes them.
		press(BUTTON_NEGATIVE);
		assertEquals(2, rows(P));
		contextItem(R.string.DeleteFromHistory);
		press(BUTTON_NEUTRAL);
		assertEquals(0, rows(P));
		assertEquals(0, a.getListView().getCount());
	}

	@Test
	public void swipeRunsTheRowsGraphsOrDelete() throws Exception {
		recorded(P, P);
		start();
		// A rightward swipe opens the row's graphs, and a leftward one asks to delete it.
		swipe(false);
		assertEquals(P, next().getStringExtra("process_name"));
		swipe(true);
		says(R.string.DeleteFromHistory);
		press(BUTTON_NEUTRAL);
		assertEquals(0, rows(P));
		assertEquals(0, a.getListView().getCount());

		// refused while recording, here and in the context menu
		recorded("other", "other");
		menu(R.id.refresh);
		click(R.id.btnQuickStart);
		swipe(false);
		assertNull(next());
		says(R.string.txtStatusRecordingalreadyinprogressLong);
		contextItem(R.string.DeleteFromHistory);
		says(R.string.txtStatusRecordingalreadyinprogressLong);
		assertEquals(2, rows("other"));
		// Stops the capture started above.
		click(R.id.btnQuickStart);
	}

	@Test
	public void startDialogsAndTheirListeners() throws Exception {
		// first start: no recordings, the swipe intro and what is new in this version
		start();
		// A first start with an empty history shows three dialogs at once, each found by its
		// message.
		press(shown(R.string.lMainDialogNoRecordings), BUTTON_POSITIVE);
		press(shown(R.string.swipeinformation), BUTTON_NEGATIVE);
		assertEquals(1, SystemUtils.getIntPref("btnSwipeIntroMain", a, 0));
		assertNotNull(shown(R.string.prompt_whatsnew_body));
		click(R.id.btnQuickStart);
		says(R.string.recording_start_dialog);
		press(BUTTON_NEGATIVE);
		assertEquals(1, SystemUtils.getIntPref("btnDontShowAgain", a, 0));
		click(R.id.btnQuickStart);

		// 501st start of the free version: upgrade prompt; the profiler's own high CPU offers battery saver
		SystemUtils.setIntPref("donation", 501, a);
		SystemUtils.setBooleanPref("checkBatterySaverAuto", false, a);
		// Samples of the profiler's own background process, raised to 80% CPU and stamped now,
		// lead to the battery saver offer.
		recorded("com.torroren.ProcessProfiler:bg", "com.torroren.ProcessProfiler");
		ProfilerDatabase.execSql("update torroren_analysis set pct_cpu = 80, date_time = datetime('now', 'localtime')");
		start();
		// The intro and what's-new dialogs do not return on a later start.
		assertNull(shown(R.string.swipeinformation));
		assertNull(shown(R.string.prompt_whatsnew_body));
		press(shown(R.string.prompt_upgrade_body), BUTTON_POSITIVE);
		assertEquals(BigBrotherActivity.proMarketUrl, next().getDataString());
		press(shown(R.string.battModeMessage), BUTTON_POSITIVE);
		assertTrue(SystemUtils.getBooleanPref("checkBatterySaver", a, false));
		click(R.id.btnStop);
		press(BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());

		// storage missing: notice with "don't show again"; unreadable settings: settings error
		SystemUtils.setStringPref("spinCaptureInterval", "x", a);
		Host.services();
		ShadowDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Built directly, without start(), so the installer is not set again and settle() does not
		// wait.
		a = Robolectric.buildActivity(BigBrotherActivity.class).setup().get();
		Host.idle();
		assertEquals(str(R.string.settingserrorinformation), shadowOf(shown(R.string.information)).getTitle());
		// Negative on the storage notice stores btnDontShowAgainStorage = 1.
		press(shown(R.string.lMainStorageNotAvailable), BUTTON_NEGATIVE);
		assertEquals(1, SystemUtils.getIntPref("btnDontShowAgainStorage", a, 0));
	}

	@Test
	public void captureRepliesMoveTheProgressBar() throws Exception {
		start();
		click(R.id.btnQuickStart);
		assertEquals(str(R.string.txtStatusCaptureinprogress), barText());
		// The maximum is the capture interval in seconds.
		assertEquals(BigBrotherActivity.captureIntervalMin * 60, a.progressBar.getMax());
		// After 30 s of looper time, one refresh run on the service moves the bar to 30.
		shadowOf(a.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
		new RefreshTask(CPULoggerService.instance).run();
		Host.idle();
		assertEquals(30, a.progressBar.getProgress());
		click(R.id.btnQuickStart);
		// Stopping resets the bar and the button and stamps the last analysis as under a minute
		// ago.
		assertEquals(0, a.progressBar.getProgress());
		assertEquals(str(R.string.recordactivity), text(R.id.btnQuickStart));
		assertTrue(barText(), barText().startsWith(str(R.string.LastAnalysis) + str(R.string.lessthan1minago)));
	}
}
