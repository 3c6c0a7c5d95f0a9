/*
 * Checks recording through the launcher under Robolectric: drawer items 1 and 2 start and stop a
 * capture, the quick-start button runs a timed one, and the scheduler, the settings and the
 * background battery logger each act on the same capture service. Every test starts from a new
 * launcher in launch(), then steps the service's timer task by hand with pass(), so each pass and
 * the replies it sends are done before the asserts. passes() waits for the timer's first reading
 * and then calls pass() until a sample exists, because a CPU share needs two readings of /proc.
 * Results are read back from the profiler database with count(), and from the notifications, the
 * latest dialog and the progress bar.
 */
package com.torroren.ProcessProfiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.torroren.ProcessProfiler.sysinfo.AnalysisSample;
import com.torroren.ProcessProfiler.sysinfo.BatteryReading;
import com.torroren.ProcessProfiler.sysinfo.CpuSample2;
import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.ProcessRecord;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

/** Recording from the main screen, background logging, scheduler and settings. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	/**
	 * The launcher under test; drawer(), returnFrom() and the asserts all act on it.
	 */
	BigBrotherActivity main;

	/**
	 * Runs before each test, so every test begins with a newly started launcher and the installer
	 * name already set.
	 */
	@Before
	public void launch() {
		Host.installedBy("com.android.vending");
		main = Host.start().get();
	}

	/**
	 * Clicks the drawer list's item at position as a tap would, with no view and id 0, then calls
	 * Host.idle() before the caller checks the outcome.
	 */
	void drawer(int position) {
		((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, position, 0);
		Host.idle();
	}

	/**
	 * Message of the latest alert dialog as a string, so a test can compare it right after the
	 * step that should raise it.
	 */
	static String lastDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** One run of the recording's timer task, with the replies it sends shown. */
	static void pass() {
		// Runs the task on the test thread with the static service instance, so it needs a capture
		// service to exist and its effects are done when run() returns.
		new RefreshTask(CPULoggerService.instance).run();
		Host.idle();
	}

	/** Runs the timer task until a pass has compared two readings of this machine's /proc. */
	static void passes() throws Exception {
		// the timer's first pass, run at the start on its own thread, ends before the test's begin
		for (int i = 0; i < 500 && CPULoggerService.instance.lastCpuTimes == null; i++) {
			// At most 500 waits of 10 ms, about 5 s, for lastCpuTimes to be set; the loop ends
			// without failing if it never is.
			Thread.sleep(10);
		}
		// At most 50 rounds, each calling Host.work(200) and then a pass, until the service holds
		// its first compared sample.
		for (int i = 0; i < 50 && CPULoggerService.instance.samples.isEmpty(); i++) {
			Host.work(200);
			pass();
		}
	}

	/**
	 * One count(*) query through ProfilerDatabase.countRows; callers pass the whole SQL and get a
	 * single number.
	 */
	static int count(String sql) {
		return ProfilerDatabase.countRows(sql);
	}

	/** Returns to the main screen from the activity it started for a result. */
	void returnFrom() {
		// getNextStartedActivityForResult takes the intent off the shadow's queue, so each call
		// handles one started activity; receiveResult then delivers RESULT_OK with no data back to
		// the launcher.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		Host.idle();
	}

	@Test
	public void startAndStopSaveASetOfThisMachinesProcesses() throws Exception {
		// Item 1 starts a capture, which must post exactly one notification.
		drawer(1);
		assertTrue(CPULoggerService.isCapturing());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Lets at least one compared sample exist before the stop.
		passes();

		// Item 2 stops it: capture ends, the view prompt appears, the notification goes and
		// exactly one valid MANUAL set with an end time is kept.
		drawer(2);
		assertFalse(CPULoggerService.isCapturing());
		assertEquals(main.getString(R.string.lMainDialogWouldYouLikeToView), lastDialog());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(1, count("select count(*) from torroren_header where set_valid=1 and set_type='MANUAL'"
				+ " and end_time is not null"));
		// this JVM's own process, by its program path, with its memory and a CPU share
		String java = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline"))).split("\0")[0];
		// A count above 0 and a least memory above 0 mean this process has rows and none has zero
		// memory.
		Cursor c = ProfilerDatabase.getInstance(main).getReadableDatabase().rawQuery("select count(*),"
				+ " min(memoryKB), max(pct_cpu) from torroren_analysis where process_name = ?", new String[] { java });
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0 && c.getInt(1) > 0);
		// getInt truncates, so the highest share must be at least 1 and at most 100.
		assertTrue("max CPU " + c.getInt(2), c.getInt(2) > 0 && c.getInt(2) <= 100);
		c.close();
		// reply 8 refreshed the main screen's list from the new set
		assertTrue(((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
	}

	@Test
	public void recordingRunsOutAfterCaptureInterval() throws Exception {
		main.quickStartButton.performClick();
		Host.idle();
		passes();
		// The default length: 120 seconds, as the 30-second steps below show.
		assertEquals(120, main.progressBar.getMax());

		// Moves the emulated clock by 30 s; the next pass sets the progress to 30 of 120 and
		// capture goes on.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		pass();
		assertEquals(30, main.progressBar.getProgress());
		assertTrue(CPULoggerService.isCapturing());

		// A further 90 s reaches the full 120 s, so that pass ends the recording, resets the bar
		// to 0 and puts back the button's start label.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
		pass();
		assertFalse(CPULoggerService.isCapturing());
		assertEquals(0, main.progressBar.getProgress());
		assertEquals(main.getString(R.string.recordactivity), main.quickStartButton.getText().toString());
		assertEquals(1, count("select count(*) from torroren_header where set_valid=1"));
		// The kept set has analysis rows, joined by set_name.
		assertTrue(count("select count(*) from torroren_analysis a, torroren_header h where a.set_name = h.set_name") > 0);
		// the set's own battery and CPU rows, one per pass after the first
		assertTrue(count("select count(*) from torroren_battery b, torroren_header h"
				+ " where b.set_name = h.set_name and level = 80 and temperature = 300") >= 2);
		assertTrue(count("select count(*) from torroren_cputemp t, torroren_header h where t.set_name = h.set_name") >= 2);
	}

	@Test
	public void refusedStartAndStop() throws Exception {
		// With nothing capturing, both the Stop button and drawer item 2 give the not-running
		// dialog.
		main.findViewById(R.id.btnStop).performClick();
		Host.idle();
		assertEquals(main.getString(R.string.txtStatusCapturedIsNotRunning), lastDialog());
		drawer(2);
		assertEquals(main.getString(R.string.txtStatusCapturedIsNotRunning), lastDialog());

		// A second item 1 while capturing is refused.
		drawer(1);
		drawer(1);
		assertEquals(main.getString(R.string.txtStatusRecordingalreadyinprogress), lastDialog());
		// stopped before a second pass: nothing gathered, so the set is removed
		drawer(2);
		assertEquals(0, count("select count(*) from torroren_header"));
	}

	@Test
	public void backgroundLoggerWritesAutoRows() throws Exception {
		// The service's battery logger writes AUTO rows on its own thread, so this polls at most
		// 100 times at 100 ms for its first CPU row.
		for (int i = 0; i < 100 && count("select count(*) from torroren_cputemp where set_name='AUTO'") == 0; i++) {
			Thread.sleep(100);
		}
		// the host's battery (80 %, 30.0 degrees, good, discharging on no plug) and this machine's CPU load
		assertTrue(count("select count(*) from torroren_battery where set_name='AUTO' and level=80 and temperature=300"
				+ " and voltage=4100 and health='Good Condition' and charging='Discharging(Unknown)'") > 0);
		assertTrue(count("select count(*) from torroren_cputemp where set_name='AUTO' and cpu_usage between 0 and 100") > 0);

		// exit sends 32: everything stops, the logger at the end of its current pass
		shadowOf(main).clickMenuItem(R.id.exit);
		Host.idle();
		// The logger's keepLogging flag is cleared and the capture service held in Host.capture
		// must have stopped itself.
		assertFalse(BatteryLogger.keepLogging);
		assertTrue(shadowOf(Host.capture.get()).isStoppedBySelf());
	}

	/** Drawer item 13: the scheduler's check box is clicked, then Done. */
	void toggleScheduler() {
		// peek leaves the intent queued, so returnFrom() below can still take it; the scheduler is
		// built from that intent because Robolectric only records started activities. Each call
		// clicks the check box once, so two calls turn the scheduler on and then off.
		drawer(13);
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		SchedulerActivity scheduler = Robolectric.buildActivity(SchedulerActivity.class, intent).setup().get();
		scheduler.findViewById(R.id.checkSchedulerEnabled).performClick();
		scheduler.findViewById(R.id.btnSchedulerDone).performClick();
		assertTrue(scheduler.isFinishing());
		returnFrom();
	}

	@Test
	public void schedulerStartsRecordingsUntilTurnedOff() throws Exception {
		toggleScheduler();
		// After autoStartDelay minutes of emulated clock the scheduled start has run, making one
		// CPU-type set.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(BigBrotherActivity.autoStartDelay));
		Host.idle();
		assertTrue(CPULoggerService.isCapturing());
		assertEquals(1, count("select count(*) from torroren_header where set_type='CPU'"));

		// Stopped and the scheduler turned off: the same delay starts no capture.
		drawer(2);
		toggleScheduler();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(BigBrotherActivity.autoStartDelay));
		Host.idle();
		assertFalse(CPULoggerService.isCapturing());
	}

	@Test
	public void processRulesAndSetLimit() throws Exception {
		// ten kept sets (the free version's limit): a new recording removes the oldest
		for (int i = 0; i < 10; i++) {
			// Makes sets set0 to set9 with rising start millis, so set0 is the oldest; the update
			// then marks all ten valid.
			ProfilerDatabase.startSession("set" + i, "2024-01-0" + i, "MANUAL", i);
		}
		ProfilerDatabase.execSql("update torroren_header set set_valid=1");
		drawer(1);
		passes();
		// The new recording's set would make 11, so the oldest goes and 10 remain, set0 not among
		// them.
		assertEquals(10, count("select count(*) from torroren_header"));
		assertEquals(0, count("select count(*) from torroren_header where set_name='set0'"));

		// a pid that now runs another program is not compared with the old one's CPU times
		CPULoggerService service = CPULoggerService.instance;
		synchronized (service) { // no timer pass in between
			// cpumonitor.dat in external storage holds the per-process records; the regex rewrites
			// each line's first field to "other", so each pid now shows another program.
			File records = new File(Environment.getExternalStorageDirectory(), "cpumonitor.dat");
			Files.write(records.toPath(), new String(Files.readAllBytes(records.toPath()))
					.replaceAll("(?m)^[^,]*,", "other,").getBytes());
			// samples counts compared process samples and cpuTemps the passes; one more pass must
			// add a pass but no sample.
			int samples = service.samples.size(), passes = service.cpuTemps.size();
			Thread.sleep(100);
			pass();
			assertEquals(passes + 1, service.cpuTemps.size());
			assertEquals(samples, service.samples.size());
		}
	}

	PreferenceActivity openSettings() {
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		// The intent is peeked, not taken, so returnFrom() later takes it and sends the result
		// that makes the launcher reread its settings.
		return (PreferenceActivity) Robolectric.buildActivity(PrefefencesActivity.class, intent).setup().get();
	}

	@Test
	public void settingsChangeTheService() throws Exception {
		drawer(1);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(120, main.progressBar.getMax());

		PreferenceActivity settings = openSettings();
		// every key loadSettings reads
		for (String key : ("spinCaptureInterval spinMaxSnapshotCount checkUseSnapShot chkAutoKillMediaProcess"
				+ " spinTimeRecording delayAutoStart spinCPU spinMaxGraphicPoints spinMaxProcShowCount spinTempFormat"
				+ " spinTime checkBatterySaverAuto checkBatterySaver spinASCPU spinASCPUTime spinBattTemp checkAutoStart"
				+ " debug_log checkNotifications checkBusyBox").split(" ")) {
			// Each key must be on the settings screen, so a renamed or dropped key fails here with
			// its name.
			assertNotNull(key, settings.findPreference(key));
		}
		((ListPreference) settings.findPreference("spinCaptureInterval")).setValue("1");
		((CheckBoxPreference) settings.findPreference("checkNotifications")).setChecked(false);
		// With the result delivered, notifications off removes the posted one, and after a pass
		// interval 1 gives a length of 60 s: 1 minute, as 2 gives 120.
		returnFrom();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		pass();
		assertEquals(60, main.progressBar.getMax());

		// the free version records at most 4 minutes: a longer choice is set back, with a notice
		settings = openSettings();
		((ListPreference) settings.findPreference("spinCaptureInterval")).setValue("5");
		returnFrom();
		// Choosing 5 shows the recording-limit dialog and stores 2, so the bar's max is back at
		// 120 and the setting reads "2".
		assertEquals(main.getString(R.string.recordinglimit), lastDialog());
		pass();
		assertEquals(120, main.progressBar.getMax());
		assertEquals("2", ((ListPreference) openSettings().findPreference("spinCaptureInterval")).getValue());
	}

	@Test
	public void aSampleThatCannotBeSavedLeavesNoTransactionOpen() throws Exception {
		AnalysisSample sample = new AnalysisSample();
		sample.setName = "set1";
		sample.dateTime = "2024-01-01 00:01:00";
		sample.processName = "kworker/0:1"; // a kernel thread: no package
		ArrayList<AnalysisSample> samples = new ArrayList<AnalysisSample>();
		samples.add(sample);
		// fail() raises AssertionError, which the catch does not take, so the test fails unless
		// saveSession throws IllegalArgumentException.
		try {
			ProfilerDatabase.saveSession(samples, new ArrayList<NetworkSample>(), null, new ArrayList<CpuSample2>());
			fail();
		} catch (IllegalArgumentException e) {
		}
		// The failed save must not leave the writable database inside a transaction, or the next
		// write would run inside it.
		assertFalse(ProfilerDatabase.getInstance(main).getWritableDatabase().inTransaction());
	}

	@Test
	public void filteredProcessRecordsLeaveOutRootAndPathCommands() throws Exception {
		File records = new File(Environment.getExternalStorageDirectory(), "cpumonitor.dat");
		// Three CRLF-ended records: a package name, a path command and a kernel thread.
		Files.write(records.toPath(), ("com.example.app,4000,10123,5,0,3,1\r\n"
				+ "/usr/bin/java,200,1000,5,0,3,1\r\n" + "kworker/0:1,2,0,0,0,0,0\r\n").getBytes());
		// Filtered, only the package record is kept; unfiltered, all three load.
		ArrayList kept = SystemUtils.loadProcessRecords(true);
		assertEquals(1, kept.size());
		assertEquals("com.example.app", ((ProcessRecord) kept.get(0)).getCmd());
		assertEquals(3, SystemUtils.loadProcessRecords(false).size());
	}

	@Test
	public void databaseUpgradeKeepsLoggedBatteryReadings() throws Exception {
		BatteryReading reading = new BatteryReading();
		reading.setType("AUTO");
		reading.setTimestamp("2024-03-01 08:00:00");
		reading.setLevel(60);
		reading.setVoltage(4000);
		reading.setTemperature(310);
		reading.setHealth("Good Condition");
		reading.setStatus("Charging(AC)");
		reading.setPlugged("AC");
		// Writes one AUTO battery row with the matching CPU sample.
		ProfilerDatabase.saveSample(reading, new CpuSample2());
		ProfilerDatabase db = ProfilerDatabase.getInstance(main);
		// onUpgrade is called directly from dbVersion to the next version on the writable
		// database; the row must still be there with health, charging and plug type.
		db.onUpgrade(db.getWritableDatabase(), ProfilerDatabase.dbVersion, ProfilerDatabase.dbVersion + 1);
		assertEquals(1, count("select count(*) from torroren_battery where health='Good Condition'"
				+ " and charging='Charging(AC)' and pluggedType='AC'"));
	}
}
