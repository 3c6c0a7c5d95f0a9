package com.torroren.ProcessProfiler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.torroren.ProcessProfiler.sysinfo.AnalysisSample;
import com.torroren.ProcessProfiler.sysinfo.BatteryReading;
import com.torroren.ProcessProfiler.sysinfo.CpuSample2;
import com.torroren.ProcessProfiler.sysinfo.CpuTempReader;
import com.torroren.ProcessProfiler.sysinfo.CpuTimes;
import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.ProcessInfo;
import com.torroren.ProcessProfiler.sysinfo.ProcessRecord;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemInfo;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

/**
 * The capture service. It records the running processes into a set (message 4, ended by 7 or
 * after captureIntervalMin minutes), logs AUTO battery and CPU temperature rows in the background
 * (BatteryLogger) and starts recordings on a schedule (34/35). Clients send messages to the
 * Messenger from onBind and get replies: 3 progress, 5 status text, 8 recording ended.
 */
public class CPULoggerService extends Service implements ProcessRefresher {

	public static CPULoggerService instance = null;

	/**
	 * Volatile because isCapturing is read without the lock from the main thread, while the timer
	 * thread and the synchronized methods change it.
	 */
	private static volatile boolean capturing = false;

	// /proc counts process CPU time in clock ticks of 10 ms, the rate SystemInfo.getCpuTimes uses
	private static final int msPerTick = 10;
	private static final int notificationId = 1;
	private static final String channelId = "recording";

	/**
	 * On the main looper, so scheduled starts run on the main thread, as the client messages do.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	final Messenger messenger = new Messenger(new IncomingHandler(this));
	/**
	 * Guarded by its own lock; sendReply walks it from the timer thread while the handler adds and
	 * removes clients.
	 */
	final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	final Runnable scheduledStart = new ScheduledStart(this);

	BatteryLogger batteryLogger = null;
	Timer captureTimer = null;
	SystemInfo systemInfo = new SystemInfo();

	// settings, taken from BigBrotherActivity on create and on message 33
	int refreshMs = BigBrotherActivity.refreshIntervalMs;
	int captureMin = BigBrotherActivity.captureIntervalMin;
	boolean notificationsOn = false;
	boolean schedulerOn = false;

	// the recording in progress
	String setName = null;
	long startMillis = 0;
	// SystemClock.elapsedRealtime() at the start, for the progress
	long startClock = 0;
	CpuTimes lastCpuTimes = null;
	HashMap<String, long[]> lastTraffic = new HashMap<String, long[]>();
	ArrayList<AnalysisSample> samples = new ArrayList<AnalysisSample>();
	ArrayList<NetworkSample> networkSamples = new ArrayList<NetworkSample>();
	ArrayList<BatteryReading> battReadings = new ArrayList<BatteryReading>();
	ArrayList<CpuSample2> cpuTemps = new ArrayList<CpuSample2>();

	/**
	 * Tells whether a recording is in progress.
	 */
	public static boolean isCapturing() {
		return capturing;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		takeSettings();
		batteryLogger = new BatteryLogger(this, this);
		batteryLogger.startLogging();
		if (SystemUtils.getBooleanPref("scheduler_enabled", this, false)) {
			setScheduler(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		finishRecording();
		setScheduler(false);
		if (batteryLogger != null) {
			batteryLogger.stopLogging();
		}
		instance = null;
		super.onDestroy();
	}

	/**
	 * Takes the recording and notification settings from BigBrotherActivity's static fields.
	 */
	final void takeSettings() {
		refreshMs = BigBrotherActivity.refreshIntervalMs;
		captureMin = BigBrotherActivity.captureIntervalMin;
		notificationsOn = BigBrotherActivity.notifications;
	}

	/**
	 * Turns scheduled recordings on or off. When on, a recording starts every autoStartDelay
	 * minutes, the first one autoStartDelay minutes from now.
	 */
	final void setScheduler(boolean on) {
		// Removing the pending start first keeps a second call from queuing a second chain of
		// scheduled starts.
		handler.removeCallbacks(scheduledStart);
		schedulerOn = on;
		if (on) {
			// The long constant keeps the product from overflowing int, e.g. 30 minutes gives
			// 1800000 ms.
			handler.postDelayed(scheduledStart, BigBrotherActivity.autoStartDelay * 60000L);
		}
	}

	/**
	 * Opens a new set named by its start time and samples it every refreshMs on the timer's
	 * thread. A recording already running is left alone and the clients are told so. The
	 * settings are taken again first, since a client's 33 is dropped while it is not yet bound.
	 */
	final synchronized void startRecording(String setType) {
		// The check and the set-up below run under the same lock, so two start requests cannot
		// both open a set.
		if (capturing) {
			sendStatus(getString(R.string.txtStatusRecordingalreadyinprogress));
			return;
		}
		takeSettings();
		try {
			ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();
			// headers of recordings that never ended
			ProfilerDatabase.deleteInvalidSets();
			startMillis = System.currentTimeMillis();
			startClock = SystemClock.elapsedRealtime();
			setName = formatTime(startMillis);
			ProfilerDatabase.startSession(setName, setName, setType, startMillis);
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
			sendStatus(getString(R.string.rec_start_failed));
			// Returns before capturing is set, so no timer starts and no notification shows.
			return;
		}
		// the previous pass's CPU times come from this recording only
		SystemUtils.deleteMonitorData();
		// Null makes the first pass only store a baseline, with no samples.
		lastCpuTimes = null;
		lastTraffic = new HashMap<String, long[]>();
		samples = new ArrayList<AnalysisSample>();
		networkSamples = new ArrayList<NetworkSample>();
		battReadings = new ArrayList<BatteryReading>();
		cpuTemps = new ArrayList<CpuSample2>();
		capturing = true;
		showNotification();
		sendStatus(getString(R.string.txtStatusCaptureinprogress));
		// Progress starts at 0 of the full length in seconds, e.g. captureMin 5 gives arg2 300.
		sendReply(3, 0, captureMin * 60, null);
		captureTimer = new Timer();
		// Delay 0 takes the baseline pass at once; samples begin with the second pass.
		captureTimer.schedule(new RefreshTask(this), 0, refreshMs);
	}

	/**
	 * One pass of the recording: samples the processes, then reports the progress, and ends the
	 * recording once captureMin minutes have passed. Does nothing while no recording runs.
	 */
	public synchronized void refresh() {
		if (!capturing) {
			return;
		}
		try {
			takeSample();
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		// elapsedRealtime keeps counting when the wall clock is changed, e.g. 125400 ms gives 125
		// s.
		int elapsed = (int) ((SystemClock.elapsedRealtime() - startClock) / 1000);
		int total = captureMin * 60;
		sendReply(3, elapsed, total, null);
		// Checked only once per pass, so a recording can run up to one refreshMs past its length.
		if (elapsed >= total) {
			finishRecording();
		}
	}

	/**
	 * Reads every process from /proc. A process seen in the previous pass (cpumonitor.dat) gets a
	 * sample: its share of the CPU time all cores spent since then, its memory, user and its
	 * user id's network traffic. The first pass only stores the CPU times to compare with.
	 */
	private void takeSample() throws Exception {
		ProcessInfo[] processes = SystemInfo.getProcessList();
		CpuTimes cpuTimes = systemInfo.getCpuTimes();
		// Leaves lastCpuTimes and the stored records as they were, so the next pass compares with
		// the older baseline.
		if (processes == null) {
			return;
		}
		String now = formatTime(System.currentTimeMillis());

		HashMap<String, ProcessRecord> previous = new HashMap<String, ProcessRecord>();
		ArrayList records = SystemUtils.loadProcessRecords(false);
		for (int i = 0; i < records.size(); i++) {
			ProcessRecord record = (ProcessRecord) records.get(i);
			previous.put(record.getPid(), record);
		}

		long totalMs = 0;
		if (lastCpuTimes != null) {
			// Time of all cores together, busy and idle, between the two passes.
			totalMs = (cpuTimes.user + cpuTimes.system + cpuTimes.idle)
					- (lastCpuTimes.user + lastCpuTimes.system + lastCpuTimes.idle);
		}

		ArrayList<AnalysisSample> current = new ArrayList<AnalysisSample>();
		HashMap<String, long[]> traffic = new HashMap<String, long[]>();
		for (int i = 0; i < processes.length; i++) {
			ProcessInfo process = processes[i];
			// the program of the command line; kernel threads have none and keep their stat name
			String name = process.cmdline.length() > 0 ? process.cmdline.split(" ")[0] : process.name;

			AnalysisSample sample = new AnalysisSample();
			sample.setName = setName;
			sample.dateTime = now;
			sample.processName = name;
			sample.packageName = name;
			sample.userName = process.userName;
			sample.memoryKb = (int) process.memoryKb;
			sample.cmd = name;
			sample.pid = String.valueOf(process.pid);
			sample.userId = String.valueOf(process.uid);
			sample.utime = String.valueOf(process.utime);
			sample.nice = String.valueOf(process.nice);
			sample.stime = String.valueOf(process.stime);
			sample.cpuId = String.valueOf(process.cpuId);
			current.add(sample);

			long[] bytes = readTraffic(process.uid);
			if (bytes != null) {
				traffic.put(sample.userId, bytes);
			}

			ProcessRecord before = previous.get(sample.pid);
			// A matching command keeps a reused pid from being compared with another program's CPU
			// times.
			if (totalMs > 0 && before != null && name.equals(before.getCmd())) {
				long ticks = (process.utime + process.stime)
						- (Long.parseLong(before.getUtime()) + Long.parseLong(before.getStime()));
				// Long arithmetic before the int cast. E.g. 50 ticks over 2000 ms of total time:
				// 50 * 10 * 100 / 2000 = 25 percent.
				sample.cpuPercent = (int) (ticks * msPerTick * 100 / totalMs);
				// A network sample is added with each kept sample, so both lists stay index for
				// index together.
				if (sample.cpuPercent >= BigBrotherActivity.cpuFilterPercent) {
					NetworkSample networkSample = new NetworkSample();
					long[] last = lastTraffic.get(sample.userId);
					// in KB, as the set list, the process list and graphs read rx/tx
					if (bytes != null && last != null) {
						networkSample.setRxBytes((bytes[0] - last[0]) / 1024);
						networkSample.setTxBytes((bytes[1] - last[1]) / 1024);
					}
					samples.add(sample);
					networkSamples.add(networkSample);
				}
			}
		}

		// Every process is saved, also those below the filter, as the next pass's baseline.
		SystemUtils.saveProcessRecords(current);
		SystemUtils.saveTimeSample(this);
		// Replaced, not merged, so a uid missing in this pass has no earlier reading in the next
		// one.
		lastTraffic = traffic;

		// Only from the second pass on, since the load needs lastCpuTimes.
		if (totalMs > 0) {
			BatteryReading reading = readBattery(now);
			if (reading != null) {
				battReadings.add(reading);
			}
			long busyMs = (cpuTimes.user + cpuTimes.system)
					- (lastCpuTimes.user + lastCpuTimes.system);
			CpuSample2 cpuSample = new CpuSample2();
			cpuSample.setTemperature(new CpuTempReader(this).readTemperature());
			cpuSample.setFrequency(SystemInfo.getAverageCpuFreq());
			// E.g. 600 ms busy of 2000 ms total gives 30.
			cpuSample.setLoad((int) (busyMs * 100 / totalMs));
			cpuTemps.add(cpuSample);
		}
		lastCpuTimes = cpuTimes;
	}

	/**
	 * Bytes received and sent so far by the processes of one user id, as TrafficStats counts
	 * them per app, or null when the system does not count them for that uid.
	 */
	private static long[] readTraffic(int uid) {
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		// TrafficStats gives a negative value for a uid it does not count.
		return rx < 0 || tx < 0 ? null : new long[] { rx, tx };
	}

	/**
	 * The battery's level, voltage and temperature from the last battery broadcast, or null when
	 * there is none.
	 */
	private BatteryReading readBattery(String now) {
		// A null receiver only returns the last sticky battery broadcast; nothing stays
		// registered.
		Intent status = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (status == null) {
			return null;
		}
		int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		BatteryReading reading = new BatteryReading();
		reading.setType(setName);
		reading.setTimestamp(now);
		// Level as a percentage of the scale, e.g. 45 on a scale of 50 gives 90.
		reading.setLevel(status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
		reading.setVoltage(status.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
		reading.setTemperature(status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
		return reading;
	}

	/**
	 * Ends the recording in progress: saves its samples as the set, or ends an empty set (which
	 * removes it), saves the last run time and tells the clients. Returns false when no
	 * recording runs.
	 */
	final synchronized boolean finishRecording() {
		if (!capturing) {
			return false;
		}
		if (captureTimer != null) {
			captureTimer.cancel();
			captureTimer = null;
		}
		boolean saved = false;
		try {
			ProfilerDatabase.open();
			if (samples.size() > 0) {
				ProfilerDatabase.saveSession(samples, networkSamples, battReadings, cpuTemps);
				saved = true;
			} else {
				long endMillis = System.currentTimeMillis();
				ProfilerDatabase.endSession(setName, formatTime(endMillis), endMillis);
			}
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		SystemUtils.saveLastRunTime(this);
		// Cleared only after saving; refresh waits on the same lock, so no pass runs during the
		// save.
		capturing = false;
		cancelNotification();
		sendStatus(getString(saved ? R.string.rec_saved : R.string.rec_discarded));
		sendReply(8, 0, 0, null);
		return true;
	}

	private static String formatTime(long millis) {
		return new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.getDefault())
				.format(new Date(millis));
	}

	/**
	 * Shows that a recording runs, when notifications are on.
	 */
	final void showNotification() {
		if (!notificationsOn || !capturing) {
			return;
		}
		try {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// Notification channels are needed from Android 8 on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(channelId,
						getString(R.string.rec_channel), NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(this, channelId);
			} else {
				builder = new Notification.Builder(this);
			}
			PendingIntent open = PendingIntent.getActivity(this, 0,
					new Intent(this, BigBrotherActivity.class),
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
			builder.setSmallIcon(R.drawable.nav_record)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.txtStatusCaptureinprogress))
					.setContentIntent(open)
					.setOngoing(true);
			manager.notify(notificationId, builder.build());
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
	}

	final void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	/**
	 * Sends a reply to every registered client; a client that is gone is dropped.
	 */
	final void sendReply(int what, int arg1, int arg2, String status) {
		synchronized (clients) {
			// Walking backwards lets remove(i) drop a client without skipping the next one.
			for (int i = clients.size() - 1; i >= 0; i--) {
				// A new Message for each client, since one Message cannot be sent twice.
				Message msg = Message.obtain(null, what, arg1, arg2);
				if (status != null) {
					Bundle data = new Bundle();
					data.putString("status", status);
					msg.setData(data);
				}
				try {
					clients.get(i).send(msg);
				} catch (RemoteException e) {
					clients.remove(i);
				}
			}
		}
	}

	final void sendStatus(String status) {
		sendReply(5, 0, 0, status);
	}

	/**
	 * Handles the clients' messages on the main thread.
	 */
	static final class IncomingHandler extends Handler {
		final CPULoggerService service;

		IncomingHandler(CPULoggerService pService) {
			super(Looper.getMainLooper());
			service = pService;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				synchronized (service.clients) {
					// A client that registers twice is kept only once.
					if (msg.replyTo != null && !service.clients.contains(msg.replyTo)) {
						service.clients.add(msg.replyTo);
					}
				}
				break;
			case 2:
				synchronized (service.clients) {
					service.clients.remove(msg.replyTo);
				}
				break;
			case 4:
				service.startRecording("MANUAL");
				break;
			case 7:
				if (!service.finishRecording()) {
					service.sendStatus(service.getString(R.string.txtStatusCapturedIsNotRunning));
				}
				break;
			case 14:
				service.notificationsOn = true;
				service.showNotification();
				break;
			case 32:
				// Ends the recording before the service stops; the finishRecording in onDestroy
				// then returns false and does nothing.
				service.finishRecording();
				service.setScheduler(false);
				if (service.batteryLogger != null) {
					service.batteryLogger.stopLogging();
				}
				service.stopSelf();
				break;
			case 33:
				service.takeSettings();
				if (service.notificationsOn) {
					service.showNotification();
				} else {
					service.cancelNotification();
				}
				// Set again so a changed autoStartDelay applies; this also restarts the countdown.
				if (service.schedulerOn) {
					service.setScheduler(true);
				}
				break;
			case 34:
				service.setScheduler(true);
				break;
			case 35:
				service.setScheduler(false);
				break;
			case 55:
				BigBrotherActivity.mediaKillEnabled = false;
				break;
			case 56:
				BigBrotherActivity.mediaKillEnabled = true;
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * A scheduled recording: starts one unless one runs, then waits autoStartDelay minutes for
	 * the next.
	 */
	static final class ScheduledStart implements Runnable {
		final CPULoggerService service;

		ScheduledStart(CPULoggerService pService) {
			service = pService;
		}

		public final void run() {
			// Checked here so a scheduled start does not send the already-in-progress status.
			if (!isCapturing()) {
				service.startRecording("CPU");
			}
			// Posted again even when a recording was running; setScheduler(false) removes it.
			service.handler.postDelayed(this, BigBrotherActivity.autoStartDelay * 60000L);
		}
	}
}
