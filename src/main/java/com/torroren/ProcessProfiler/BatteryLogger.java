/*
 * Runs a background thread that polls the battery state once per
 * BigBrotherActivity.refreshIntervalMs. On each pass it builds a BatteryReading, adds a CpuSample2
 * of CPU temperature, average frequency and load, and saves both through ProfilerDatabase.
 * startLogging starts the thread and stopLogging clears keepLogging and then interrupts it. The
 * running, keepLogging and paused flags are static, so every instance reads and writes the same
 * values.
 */
package com.torroren.ProcessProfiler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.torroren.ProcessProfiler.sysinfo.BatteryReading;
import com.torroren.ProcessProfiler.sysinfo.CpuSample2;
import com.torroren.ProcessProfiler.sysinfo.CpuTempReader;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemInfo;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class BatteryLogger extends Thread {
	/**
	 * These flags are static, so every BatteryLogger instance shares them, and volatile, so the
	 * logger thread sees stopLogging's change.
	 */
	public static volatile boolean running = false;
	public static volatile boolean keepLogging = true;
	public static volatile boolean paused = false;
	public Context context;
	CPULoggerService cpuService;
	Thread worker = new Thread();
	private boolean receiverRegistered = false;
	long startTime = 0;
	boolean hasNewReading = false;
	BatteryReading reading = new BatteryReading();
	ProfilerDatabase database = null;

	public BatteryLogger(Context _context, CPULoggerService cService) {
		context = _context;
		cpuService = cService;
		running = false;

		// worker is this thread itself, so startLogging starts this object's run and stopLogging
		// interrupts the same thread. Calling startLogging a second time would start an already
		// started Thread.
		worker = this;
	}

	public void startLogging() {
		running = true;

		worker.start();

	}

	@Override
	public void run() {
		startTime = System.nanoTime();
		try { 
			// The database is opened once per run. If opening fails, the error is only logged, and
			// each later save throws and is logged by its own catch.
			this.database = ProfilerDatabase.getInstance(context);
			this.database.open();
		} catch (Exception ex) {
			SystemUtils.logErrorToFile(ex.getMessage(), ex);
		}

		paused = false;
		keepLogging = true;
		while (keepLogging) {
			running = true;
			BatteryReading reading = new BatteryReading();
			try {

				// With a null receiver, registerReceiver registers nothing and returns the last
				// sticky battery intent. If that intent is null, the getIntExtra calls throw, and
				// the catch sets reading to null.
				Intent status = context.registerReceiver(null,
						new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

				int temp = status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
						0);
				int voltage = status
						.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int stat = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED,
						-1);
				int healthCode = status.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

				// Integer arithmetic, so level 57 with scale 100 gives 57, and level 3 with scale
				// 4 gives 75. A scale of 0 throws and is caught below.
				int levelPercent = level * 100 / scale;
				String health = getHealthText(healthCode);
				String statusText = getStatusText(stat);
				// The result combines status and plug type, for example "Charging(USB)" or
				// "Discharging(Unknown)".
				statusText += "(" + getPluggedText(plugged) + ")";
				hasNewReading = true;
				// The timestamp uses ProfilerDatabase.dateTimeFormat, the same pattern that
				// ProcessListAdapter2.formatTimeAgo parses back.
				SimpleDateFormat sm = new SimpleDateFormat(
						ProfilerDatabase.dateTimeFormat, Locale.getDefault());
				String timestamp = sm.format(System.currentTimeMillis());
				reading = new BatteryReading();
				reading.setType("AUTO");
				reading.setLevel(levelPercent);
				reading.setVoltage(voltage);
				reading.setTemperature(temp);
				reading.setTimestamp(timestamp);
				reading.setHealth(health);
				reading.setStatus(statusText);
				reading.setComment("N/A");
				reading.setId(-1);
				reading.setPlugged(getPluggedText(plugged));

			} catch (Exception ex) {
				SystemUtils.logErrorToFile(ex.getMessage(), ex);
				reading = null;
			}

			// A failed read sets reading to null, so the loop skips saving; it still sleeps below.
			if (reading != null && hasNewReading) {
				hasNewReading = false;

				// If one of the CPU reads throws, the values read before it are kept and the rest
				// stay 0, and the sample is still saved.
				CpuTempReader tempreader = null;
				int cpuTemp = 0;
				int freq = 0;
				int load = 0;
				try {
					tempreader = new CpuTempReader(context);
					cpuTemp = tempreader.readTemperature();
					freq = SystemInfo.getAverageCpuFreq();
					load = SystemInfo.getCpuLoadPercent();
				} catch (Exception ex) {
					SystemUtils.logErrorToFile("Error writing cputemp data", ex);
				}
				CpuSample2 sample = new CpuSample2();
				sample.setFrequency(freq);
				sample.setTemperature(cpuTemp);
				sample.setLoad(load);

				try {
					database.saveSample(reading, sample);
				} catch (Exception ex) {
					SystemUtils.logErrorToFile(ex.getMessage(), ex);
				}
			}

			// Every pass sleeps, even after a failed read or save, so a failure does not spin;
			// an interrupt ends the wait early and the loop continues while keepLogging is true.
			try {
				Thread.sleep(BigBrotherActivity.refreshIntervalMs);
			} catch (Exception ex) {
				SystemUtils.logErrorToFile(ex.getMessage(), ex);
			}

		}
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Only the AC and USB codes get names. Any other code, including the -1 default used when the
	 * extra is missing, gives "Unknown".
	 */
	static String getPluggedText(int p) {
		String ret = "Unknown";
		switch (p) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			ret = "AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			ret = "USB";
			break;

		default:
			break;
		}
		return ret;
	}

	/**
	 * Dead, Good, Overheat, Over Voltage and Unspecified Failure get text. Every other code,
	 * including the -1 default, keeps "Unknown".
	 */
	static String getHealthText(int h) {
		String ret = "Unknown";
		switch (h) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			ret = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			ret = "Good Condition";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			ret = "Over Heat";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			ret = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			ret = "Failure";
			break;

		default:
			break;
		}
		return ret;
	}

	/**
	 * Four status codes get names, and any other code returns "Unknown".
	 */
	static String getStatusText(int h) {
		String ret = "Unknown";
		switch (h) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			ret = "Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			ret = "Discharging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			ret = "Full";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			ret = "Not Charging";
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			break;
		default:
			break;
		}
		return ret;
	}

	public void stopLogging() {
		// cleared before the interrupt, so the woken loop sees it and ends
		keepLogging = false;
		try {
			worker.interrupt();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		running = false;

	}

}
