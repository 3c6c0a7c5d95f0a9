package com.torroren.ProcessProfiler;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;

import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Does the host's part for the app in Robolectric: a sticky battery status, the app's own
 * services created and bound to their real classes, and (only when a test asks) the store that
 * installed the app.
 */
final class Host {
	/**
	 * Static so that fresh() can stop the services an earlier test created.
	 */
	static ServiceController<CPULoggerService> capture;
	static ServiceController<LiveService> live;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A battery at the given level and temperature (tenths of a degree), as a phone reports it. */
	static void battery(int level, int tenthsCelsius, int health) {
		Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED);
		b.putExtra(BatteryManager.EXTRA_LEVEL, level);
		// A scale of 100 makes the level a percentage, so 80 means 80%.
		b.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// 300 tenths is 30.0 °C.
		b.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius);
		b.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
		b.putExtra(BatteryManager.EXTRA_HEALTH, health);
		b.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
		b.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// Sticky, so a receiver registered later still gets this status at once.
		app().sendStickyBroadcast(b);
	}

	/**
	 * What a new app process starts with, as on a phone: the services and background logger of an
	 * earlier test stopped, and no database connection left open (Robolectric keeps class statics
	 * from test to test). Tests that write rows before {@link #start()} call it first.
	 */
	static void fresh() {
		try {
			stopAndClose();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void stopAndClose() throws Exception {
		if (capture != null) {
			// The logger thread is taken before destroy and joined after it, so it cannot write
			// into the next test.
			Thread logger = capture.get().batteryLogger;
			capture.destroy();
			if (logger != null) {
				// Waits at most 5 s and does not report a thread still running after that.
				logger.join(5000);
			}
			capture = null;
		}
		if (live != null) {
			live.destroy();
			live = null;
		}
		// A value that is an SQLiteDatabase is closed before the field is nulled. Any other value
		// is just nulled.
		for (String name : new String[] { "database", "instance" }) {
			Field f = ProfilerDatabase.class.getDeclaredField(name);
			f.setAccessible(true);
			if (f.get(null) instanceof SQLiteDatabase) {
				((SQLiteDatabase) f.get(null)).close();
			}
			f.set(null, null);
		}
	}

	/** The memory ActivityManager reports, as this machine's /proc/meminfo gives it. */
	static void memory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\\s+");
				if (f[0].equals("MemTotal:")) {
					// meminfo gives kB and ActivityManager wants bytes, so 8000000 kB becomes
					// 8192000000 bytes.
					mi.totalMem = Long.parseLong(f[1]) * 1024;
				} else if (f[0].equals("MemAvailable:")) {
					// A meminfo without MemAvailable leaves availMem at 0.
					mi.availMem = Long.parseLong(f[1]) * 1024;
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
	}

	/** Creates the app's services and hands their binders to bindService, as Android does. */
	static void services() {
		// Clears the previous test's services and database before new ones are made.
		fresh();
		Application app = app();
		// Set before the services are created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		battery(80, 300, BatteryManager.BATTERY_HEALTH_GOOD);
		memory();
		// Only create() runs here. onStartCommand runs when a test delivers the started intent
		// (see LiveMonitorTest).
		capture = Robolectric.buildService(CPULoggerService.class).create();
		bind(CPULoggerService.class, capture.get());
		live = Robolectric.buildService(LiveService.class).create();
		bind(LiveService.class, live.get());
	}

	private static void bind(Class<?> cls, android.app.Service service) {
		Intent intent = new Intent(app(), cls);
		// bindService for this intent then hands the app this binder through onServiceConnected.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app(), cls), service.onBind(intent));
	}

	/** The store that installed the app: only a test sets it. */
	@SuppressWarnings("deprecation")
	static void installedBy(String installer) {
		app().getPackageManager().setInstallerPackageName(app().getPackageName(), installer);
	}

	/** Starts the launcher activity through its whole start, with the host's part done. */
	static ActivityController<BigBrotherActivity> start() {
		services();
		// Runs the whole start through visible, so the views are laid out and shown.
		ActivityController<BigBrotherActivity> c = Robolectric.buildActivity(BigBrotherActivity.class)
				.create().start().postCreate(null).resume().visible();
		// Runs what the start posted to the main looper.
		idle();
		return c;
	}

	/** Keeps half of this machine's cores busy for a while, so this process gains CPU time. */
	static void work(long ms) {
		// At least one thread: one core gives 1 thread and eight cores give 4.
		int threads = Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
		long end = System.nanoTime() + ms * 1000000L;
		java.util.stream.IntStream.range(0, threads).parallel().forEach(i -> {
			// Busy-waits rather than sleeping, because only running adds CPU time.
			while (System.nanoTime() < end) {
			}
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
