package com.torroren.ProcessProfiler;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.torroren.ProcessProfiler.sysinfo.CpuSample;
import com.torroren.ProcessProfiler.sysinfo.SystemInfo;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;
import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samples CPU, frequency, load and network traffic about once a second into static series that
 * graphs read directly.
 */
public class LiveService extends Service {

	private static boolean running = false;

	/**
	 * Once core 0 has more than this many points, every series drops its oldest point.
	 */
	static int maxPoints = 500;
	private static int sampleCount = 0;
	static ArrayList pending = new ArrayList();
	int intervalMs = 1000;

	public static List[] coreSeries;
	public static List frequencySeries;
	public static List loadSeries;
	public static List txSeries;
	public static List rxSeries;

	ArrayList history = new ArrayList();
	int sampleIndex = 0;

	final Messenger messenger = new Messenger(new IncomingMessageHandler());
	long lastRxBytes = 0;
	long lastTxBytes = 0;

	// Samples are taken on this thread, because each one waits between two reads of /proc/stat
	// and would hold up the screen on the main thread.
	final HandlerThread pollThread = new HandlerThread("LiveService");
	Handler handler;

	private final Handler pollHandler = new Handler();
	int retries = 0;

	Intent lastIntent = null;

	private Runnable pollTask = new PollRunnable(this);

	// kilobytes transferred since the previous sample
	int txDelta = 0;
	int rxDelta = 0;
	int tick = 0;
	long lastSampleTime = 0;
	long startTime = 0;
	SystemInfo systemMonitor = new SystemInfo();
	boolean firstSample = true;

	static void collectSample(final LiveService service) throws Exception {
		try {
			final SystemInfo info = new SystemInfo();
			// Timestamps are in whole seconds, so samples in the same second share an x value.
			final long now = System.currentTimeMillis() / 1000L;
			final int load = SystemInfo.getCpuLoadPercent();
			// The byte totals are divided while still long, so totals past 2 GB give the right
			// kilobytes.
			final long txKb = TrafficStats.getTotalTxBytes() / 1024;
			final long rxKb = TrafficStats.getTotalRxBytes() / 1024;
			// The first call compares kilobytes against the byte totals set in onCreate, so that
			// delta is wrong; firstSample plots 0 for it instead.
			service.txDelta = (int) (txKb - service.lastTxBytes);
			service.rxDelta = (int) (rxKb - service.lastRxBytes);
			service.lastTxBytes = txKb;
			service.lastRxBytes = rxKb;
			try {
				final ArrayList usages = info.getCpuUsage();
				if (usages != null) {
					// entry 0 is skipped; entry n feeds core n - 1
					for (int index = 1; index < usages.size(); index++) {
						final CpuSample usage = (CpuSample) usages.get(index);
						// Assumes getCpuUsage returns at most cores + 1 entries, or indexing
						// past coreSeries throws.
						LiveService.coreSeries[index - 1].add(new GraphViewData(now, usage.usage));
						Log.d("LS", "cpu");
					}
				}
			} catch (Exception e) {
				throw e;
			}
			final int frequency = SystemInfo.getAverageCpuFreq();
			Log.d("LS", "freq");
			LiveService.frequencySeries.add(new GraphViewData(now, frequency));
			loadSeries.add(new GraphViewData(now, load));
			if (service.firstSample) {
				service.firstSample = false;
				LiveService.rxSeries.add(new GraphViewData(now, 0.0));
				txSeries.add(new GraphViewData(now, 0.0));
			} else {
				LiveService.rxSeries.add(new GraphViewData(now, service.rxDelta));
				txSeries.add(new GraphViewData(now, service.txDelta));
			}
			Log.d("LS", "net");
			// Only core 0's size is checked, which works while all series grow together once per
			// sample.
			if (LiveService.coreSeries[0].size() > maxPoints) {
				LiveService.frequencySeries.remove(0);
				loadSeries.remove(0);
				LiveService.rxSeries.remove(0);
				txSeries.remove(0);
				for (int index = 0; index < LiveService.coreSeries.length; index++) {
					LiveService.coreSeries[index].remove(0);
				}
			}
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
			e.printStackTrace();
			// Logs to the error file, then rethrows so the caller sees the failure.
			throw e;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		running = true;

		// One series per core reported by the runtime when the service is created. The series are
		// copy-on-write lists, since the poll thread adds to them while graphs read them.
		final int cores = Runtime.getRuntime().availableProcessors();
		LiveService.coreSeries = new List[cores];
		for (int i = 0; i < cores; i++) {
			try {
				coreSeries[i] = new CopyOnWriteArrayList();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		LiveService.frequencySeries = new CopyOnWriteArrayList();
		LiveService.loadSeries = new CopyOnWriteArrayList();
		LiveService.txSeries = new CopyOnWriteArrayList();
		LiveService.rxSeries = new CopyOnWriteArrayList();

		lastTxBytes = TrafficStats.getTotalTxBytes();
		lastRxBytes = TrafficStats.getTotalRxBytes();

		pollThread.start();
		handler = new Handler(pollThread.getLooper());
		// Removes any queued poll before posting, so only one poll chain runs.
		handler.removeCallbacks(pollTask);
		handler.postDelayed(pollTask, intervalMs);

	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {

		// A repeated start restarts the one-second delay instead of adding a second poll loop.
		handler.removeCallbacks(pollTask);
		handler.postDelayed(pollTask, intervalMs);

		lastIntent = intent;

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.

		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		running = false;
		// Removing the callback stops the poll loop from running after the service ends.
		handler.removeCallbacks(pollTask);
		pollThread.quit();
		try {
			stopSelf();
			Log.d("LIVESERVICE", "THE SERVICE IS NO MORE");
		} catch (Exception r) {
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Clients bind through a Messenger backed by IncomingMessageHandler.
		return messenger.getBinder();
	}

}
