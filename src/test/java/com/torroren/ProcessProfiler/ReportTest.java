/*
 * Checks the report screen opened from drawer item 5: charts built from recorded sets and AUTO
 * battery and CPU rows, the no-data notice, saving the report as a PNG and sharing it. launcher()
 * starts the app and stops the battery logger after its first row, so each test's data is exactly
 * what record() and auto() write plus that row. Charts are checked by drawing them: draw()
 * collects each string given to Canvas.drawText and saves a PNG, and barColours() matches pixels
 * against SystemUtils.getLevelColor. NATIVE graphics mode makes Robolectric render real pixels,
 * which both need.
 */
package com.torroren.ProcessProfiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.torroren.ProcessProfiler.sysinfo.AnalysisSample;
import com.torroren.ProcessProfiler.sysinfo.BatteryReading;
import com.torroren.ProcessProfiler.sysinfo.CpuSample2;
import com.torroren.ProcessProfiler.sysinfo.NetworkSample;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Drawer item 5 "reports": the charts from recorded sets and AUTO rows, the notice, save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
	/**
	 * record() gives sample i to PROCS[i % 5], so ten samples give each name two.
	 */
	static final String[] PROCS = { "com.mail", "com.maps", "com.music", "com.chat", "com.game" };
	/**
	 * One hour in milliseconds.
	 */
	static final long HOUR = 3600000L;

	/**
	 * The launcher, store-installed. The service's battery logger writes its first AUTO row at once;
	 * after that row it is stopped, so the rows stay the test's own plus that one.
	 */
	static BigBrotherActivity launcher() throws InterruptedException {
		Host.installedBy("com.android.vending");
		BigBrotherActivity main = Host.start().get();
		// At most 1000 waits of 10 ms for the logger's first battery row.
		for (int i = 0; i < 1000 && ProfilerDatabase.countRows("select count(*) from torroren_battery") == 0; i++) {
			Thread.sleep(10);
		}
		// stopLogging, then up to 5 s for the thread to end, so it adds no rows once the test
		// begins writing its own.
		Host.capture.get().batteryLogger.stopLogging();
		Host.capture.get().batteryLogger.join(5000);
		return main;
	}

	/** Clicks a drawer item and starts the activity it asks for. */
	static <T extends Activity> T open(BigBrotherActivity main, int item, Class<T> cls) {
		((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, item, item);
		// Takes the started intent; the class check fails early if the item opens another screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built by hand from that intent, since Robolectric only records started activities.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		Host.idle();
		return activity;
	}

	/** Draws a view to build-dir/png/NAME.png and returns the texts drawn, each followed by '|'. */
	static String draw(View v, String name) throws Exception {
		final StringBuilder texts = new StringBuilder();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the drawText(String, float, float, Paint) overload is overridden, so text drawn
		// through any other overload is drawn but not recorded.
		v.draw(new Canvas(b) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.append(text).append('|');
				super.drawText(text, x, y, paint);
			}
		});
		// The folder of robolectric.properties on the test class path is the test-classes folder;
		// its parent, the build folder, gets png/.
		File testClasses = new File(ReportTest.class.getResource("/robolectric.properties").getPath()).getParentFile();
		File out = new File(testClasses.getParentFile(), "png/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			// PNG is lossless, so quality 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		return texts.toString();
	}

	/** The bar colours along the lowest row of a chart that has any, left to right, each run once. */
	static List<Integer> barColours(View chart) {
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		List<Integer> bars = new ArrayList<Integer>();
		List<Integer> runs = new ArrayList<Integer>();
		// Bar colours are level colours 1 to 6.
		for (int i = 1; i <= 6; i++) {
			bars.add(SystemUtils.getLevelColor(i));
		}
		// Scans rows from the bottom up and stops after the first row holding any bar colour; in
		// that row a colour is added when it differs from the last one added. Example: A, A,
		// background, A, B gives [A, B], since background pixels are skipped and the second A run
		// is not a change.
		for (int y = b.getHeight() - 1; y >= 0 && runs.isEmpty(); y--) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (bars.contains(c) && (runs.isEmpty() || runs.get(runs.size() - 1).intValue() != c)) {
					runs.add(c);
				}
			}
		}
		return runs;
	}

	/** The latest dialog if it is showing, else null. */
	static AlertDialog shownAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when the latest dialog is not an AlertDialog or is no longer showing.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Whether the no-data notice is the dialog showing. */
	static boolean notice(Activity a) {
		AlertDialog d = shownAlert();
		return d != null && a.getString(R.string.batteryChartNoData).equals(shadowOf(d).getMessage().toString());
	}

	static String at(long millis) {
		// Uses the database's own date-time pattern, so the written texts have the same form as
		// the app's.
		return new SimpleDateFormat(ProfilerDatabase.dateTimeFormat).format(millis);
	}

	/** A recorded set of n samples over the processes, process i at (i + 1) * 10 % CPU and (i + 1) MB. */
	static void record(int n, long now) {
		// The set starts an hour before now, and sample i lies i minutes before now.
		ProfilerDatabase.startSession("set1", at(now - HOUR), "MANUAL", now - HOUR);
		ArrayList<AnalysisSample> samples = new ArrayList<AnalysisSample>();
		ArrayList<NetworkSample> net = new ArrayList<NetworkSample>();
		for (int i = 0; i < n; i++) {
			AnalysisSample s = new AnalysisSample();
			s.setName = "set1";
			s.dateTime = at(now - 60000L * i);
			s.processName = s.packageName = PROCS[i % 5];
			s.userName = "u0_a1" + i % 5;
			// Example i = 7: com.music, user u0_a12, 30 % CPU, 3072 KB (3 MB), and 300 bytes
			// received.
			s.cpuPercent = (i % 5 + 1) * 10;
			s.memoryKb = (i % 5 + 1) * 1024;
			samples.add(s);
			// One network sample per analysis sample, in the same order.
			NetworkSample ns = new NetworkSample();
			ns.setRxBytes(100 * (i % 5 + 1));
			ns.setTxBytes(10);
			net.add(ns);
		}
		ProfilerDatabase.saveSession(samples, net, new ArrayList<BatteryReading>(), new ArrayList<CpuSample2>());
	}

	/** An AUTO battery and CPU row as the battery logger writes it. */
	static void auto(String dateTime, int level, int cpuTemp, int usage) {
		BatteryReading r = new BatteryReading();
		r.setType("AUTO");
		r.setTimestamp(dateTime);
		r.setLevel(level);
		r.setVoltage(4000);
		r.setTemperature(300);
		r.setHealth("Good Condition");
		r.setStatus("Discharging(Unknown)");
		r.setPlugged("Unknown");
		CpuSample2 c = new CpuSample2();
		c.setTemperature(cpuTemp);
		c.setFrequency(1200);
		c.setLoad(usage);
		// Writes one battery and one CPU row at dateTime; voltage, battery temperature and
		// frequency stay fixed.
		ProfilerDatabase.saveSample(r, c);
	}

	static Bitmap decode(String path) throws Exception {
		byte[] data = Files.readAllBytes(new File(path).toPath());
		// decodeByteArray returns null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	static GraphView graph(Activity a, int id) {
		// Each chart is the first child of its LinearLayout holder.
		return (GraphView) ((LinearLayout) a.findViewById(id)).getChildAt(0);
	}

	@Test
	public void reportChartsShowProcessesDaysAndHours() throws Exception {
		BigBrotherActivity main = launcher();
		long now = System.currentTimeMillis();
		// Ten samples: com.game has the top CPU, 50 %, and the top memory, 5 MB.
		record(10, now);
		for (int k = 1; k <= 3; k++) {
			auto(at(now - k * HOUR), 50 + k, 40 + k, 20 + k); // hours: the hottest moment is 3 hours ago
			auto(at(now - k * 24 * HOUR), 70 + k, 30, 10); // days
		}
		ReportActivity report = open(main, 5, ReportActivity.class);
		// Ten samples are enough, so no notice.
		assertFalse(notice(report));
		assertEquals(report.getString(R.string.reportTitleMostAvgBattLevelPerHour),
				((TextView) report.findViewById(R.id.txtgraph11)).getText().toString());
		// texts is the scroll content's drawn text, passed as the failure message below.
		String texts = draw(((ScrollView) report.findViewById(R.id.sv1)).getChildAt(0), "report");
		draw(report.getWindow().getDecorView(), "report-window");
		// Each of these four charts must label all five names; each draw overwrites
		// report-processes.png.
		for (int id : new int[] { R.id.graph1, R.id.graph2, R.id.graph6, R.id.graph6b }) {
			String chart = draw(report.findViewById(id), "report-processes");
			for (String p : PROCS) {
				assertTrue(p + " in " + chart, chart.contains(p + "|"));
			}
		}
		assertEquals(50d, graph(report, R.id.graph2).getMaxY(), 0); // highest max CPU
		// each process has its own bar, in the colour the legend gives its name
		List<Integer> legend = new ArrayList<Integer>();
		for (int i = 1; i <= 5; i++) {
			legend.add(SystemUtils.getLevelColor(i));
		}
		// Five processes give level colours 1 to 5, left to right.
		assertEquals(legend, barColours(report.findViewById(R.id.graph2)));
		assertEquals(5d, graph(report, R.id.graph4).getMaxY(), 0); // highest max memory, MB
		// The days chart labels the day of month of a day ago and the hours chart the hour of an
		// hour ago, both in the default time zone.
		assertTrue(texts, draw(report.findViewById(R.id.graph7), "report-days").contains(
				new SimpleDateFormat("dd").format(now - 24 * HOUR) + "|"));
		assertTrue(texts, draw(report.findViewById(R.id.graph11), "report-hours").contains(
				new SimpleDateFormat("HH").format(now - HOUR) + "|"));
	}

	@Test
	public void saveWritesTheReportAndNamesItsPath() throws Exception {
		BigBrotherActivity main = launcher();
		record(10, System.currentTimeMillis());
		ReportActivity report = open(main, 5, ReportActivity.class);
		shadowOf(report).clickMenuItem(R.id.menu_item_reportsave);
		Host.idle();
		// The shown message is the saved file's path: cpumonitor_ followed by twelve digits, then
		// .png.
		String path = shadowOf(shownAlert()).getMessage().toString();
		assertTrue(path, path.matches(".*/cpumonitor_\\d{12}\\.png"));
		Bitmap saved = decode(path);
		// The image is as wide as the report's scroll view.
		assertEquals(report.findViewById(R.id.sv1).getWidth(), saved.getWidth());
		// The neutral button closes the dialog.
		shownAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertNull(shownAlert());

		// with no storage to write to, the error is shown instead of a path
		ShadowEnvironment.setExternalStorageDirectory(new File(path, "missing").toPath());
		shadowOf(report).clickMenuItem(R.id.menu_item_reportsave);
		Host.idle();
		String error = shadowOf(shownAlert()).getMessage().toString();
		assertTrue(error, error.startsWith("Error saving:"));
	}

	@Test
	public void hottestMomentChartTakesTheHoursBeforeIt() throws Exception {
		BigBrotherActivity main = launcher();
		long now = System.currentTimeMillis();
		record(10, now);
		// CPU temperature 60 makes this the hottest row.
		auto(at(now - 3 * HOUR), 50, 60, 20); // the hottest moment: samples within the hour after it
		// a busy process half a day before it is outside that hour
		ProfilerDatabase.startSession("set0", at(now - 16 * HOUR), "MANUAL", now - 16 * HOUR);
		AnalysisSample s = new AnalysisSample();
		s.setName = "set0";
		s.dateTime = at(now - 15 * HOUR);
		s.processName = s.packageName = "com.busy";
		s.userName = "u0_a19";
		s.cpuPercent = 90;
		ArrayList<AnalysisSample> samples = new ArrayList<AnalysisSample>();
		samples.add(s);
		ArrayList<NetworkSample> net = new ArrayList<NetworkSample>();
		// One network sample to pair with the one analysis sample.
		net.add(new NetworkSample());
		ProfilerDatabase.saveSession(samples, net, new ArrayList<BatteryReading>(), new ArrayList<CpuSample2>());
		ReportActivity report = open(main, 5, ReportActivity.class);
		String chart = draw(report.findViewById(R.id.graph6b), "report-hottest");
		// The recent set's com.mail is charted, while com.busy, 12 hours before the hottest
		// moment, is not.
		assertTrue(chart, chart.contains("com.mail|"));
		assertFalse(chart, chart.contains("com.busy|"));
	}

	@Test
	public void shareStartsAChooserWithTheImageAndOtherItemsLeave() throws Exception {
		BigBrotherActivity main = launcher();
		record(10, System.currentTimeMillis());
		ReportActivity report = open(main, 5, ReportActivity.class);
		shadowOf(report).clickMenuItem(R.id.menu_item_reportshare);
		// The chooser wraps an ACTION_SEND of image/jpeg whose stream must decode as an image,
		// with proWebUrl in its text.
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(decode(image.getPath()));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(BigBrotherActivity.proWebUrl));
		assertFalse(report.isFinishing());
		// Share leaves the report open; the home item finishes it.
		shadowOf(report).clickMenuItem(android.R.id.home);
		assertTrue(report.isFinishing());
	}

	@Test
	public void fewerThanFiveSamplesShowTheNoticeAndTheChartsStillDraw() throws Exception {
		BigBrotherActivity main = launcher();
		// Only the logger's AUTO row exists, so the notice shows.
		ReportActivity report = open(main, 5, ReportActivity.class);
		assertTrue(notice(report));
		// The charts are still built behind the notice.
		for (int id : new int[] { R.id.graph1, R.id.graph7, R.id.graph11 }) {
			assertNotNull(graph(report, id));
		}
		// no samples before the hottest CPU moment (the logger's row): that chart hides with its title
		assertEquals(View.GONE, report.findViewById(R.id.graph6b).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.txtgraph6b).getVisibility());
		shownAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertNull(shownAlert());

		// Five samples reach the threshold, so a newly opened report shows no notice.
		record(5, System.currentTimeMillis());
		assertFalse(notice(open(main, 5, ReportActivity.class)));
	}
}
