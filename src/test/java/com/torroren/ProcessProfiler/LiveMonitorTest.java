/*
 * Robolectric tests, with native graphics so drawing yields real pixels, of the live monitor
 * opened from drawer row 7. openLive starts the launcher, builds LiveActivity from the intent it
 * started and hands the recorded start intent to Host's LiveService; second advances the main
 * looper one second and idles the poll thread's looper so that one sample lands in each series.
 * The tests check per-core series sizes and ranges, the graph count, that pausing stops redraws,
 * that a destroyed service adds no sample, network deltas in kilobytes and the maxPoints cap.
 */
package com.torroren.ProcessProfiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** The live monitor, from drawer item 7. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMonitorTest {

	/** Opens the live monitor from the drawer; its startService goes to the host's LiveService. */
	private static ActivityController<LiveActivity> openLive() {
		Host.installedBy("com.android.vending");
		BigBrotherActivity main = Host.start().get();
		((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, 7, 7);
		ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Robolectric only records startService, so the LiveService intent is looked up and given
		// to the controller Host created, the same instance the screen is bound to.
		for (Intent s : shadowOf(Host.app()).getAllStartedServices()) {
			if (s.getComponent().getClassName().equals(LiveService.class.getName())) {
				Host.live.withIntent(s).startCommand(0, 1);
				return live;
			}
		}
		throw new AssertionError("LiveActivity did not start LiveService");
	}

	private static GraphViewData last(List series) {
		return (GraphViewData) series.get(series.size() - 1);
	}

	/** One second passes; the service's poll thread finishes the sample it started. */
	private static void second() {
		// Advancing the main looper one second lets the service's timed poll fire; the poll
		// thread's own looper is then idled so its work finishes before the series are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(Host.live.get().pollThread.getLooper()).idle();
	}

	@Test
	public void liveMonitorGraphsEachCoreOfThisMachine() throws Exception {
		LiveActivity live = openLive().get();
		// Counts the per-core lines such as "cpu0 ..." and leaves out the "cpu " total line.
		long cores = Files.readAllLines(Paths.get("/proc/stat")).stream().filter(l -> l.matches("cpu\\d+ .*")).count();
		// one series per core the runtime may use (all of /proc/stat's unless a container limits them)
		assertEquals(Math.min(cores, Runtime.getRuntime().availableProcessors()), LiveService.coreSeries.length);
		// Series may already hold points from the start, so sizes are checked as an increase over
		// this base.
		int base = LiveService.loadSeries.size();
		for (int n = 1; n <= 3; n++) {
			second();
			for (List core : LiveService.coreSeries) {
				// Each second must add exactly one point to every series.
				assertEquals(base + n, core.size());
				double usage = last(core).valueY;
				assertTrue(usage >= 0 && usage <= 100);
			}
			assertEquals(base + n, LiveService.loadSeries.size());
			assertEquals(base + n, LiveService.frequencySeries.size());
			assertEquals(base + n, LiveService.rxSeries.size());
		}
		second();
		// a graph per core, then frequency, load, received, sent
		assertEquals(cores + 4, live.graphLayout.getChildCount());
		assertTrue(live.graphLayout.getChildAt(0) instanceof BarGraphView);
		View root = live.getWindow().getDecorView();
		// The bitmap takes the decor view's full size, so the PNG shows the whole screen as drawn.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// into the build dir, beside test-classes
		File png = new File(new File(LiveMonitorTest.class.getResource("/robolectric.properties").toURI())
				.getParentFile().getParentFile(), "live.png");
		System.out.println("live monitor drawn to " + png);
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void leavingStopsRedrawAndStoppedServiceAddsNoSample() throws Exception {
		ActivityController<LiveActivity> live = openLive();
		second();
		// Each redraw puts new graph views in the layout, so a different first child means the
		// screen redrew.
		View graph = live.get().graphLayout.getChildAt(0);
		second();
		assertNotSame(graph, live.get().graphLayout.getChildAt(0));
		live.pause();
		graph = live.get().graphLayout.getChildAt(0);
		second();
		// After pause the same child stays, so no redraw happened.
		assertSame(graph, live.get().graphLayout.getChildAt(0));

		int samples = LiveService.coreSeries[0].size();
		Host.live.destroy();
		// Three seconds would be long enough for any pending poll to fire; the sizes below show
		// none added a sample.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Host.live.get().pollThread.join(2000);
		assertFalse(Host.live.get().pollThread.isAlive());
		assertEquals(samples, LiveService.coreSeries[0].size());
		assertEquals(samples, LiveService.loadSeries.size());
	}

	@Test
	public void networkDeltasInKbAndSeriesCappedAtMaxPoints() {
		// The totals are set before the service starts so that the first sample already reads a
		// nonzero total.
		ShadowTrafficStats.setTotalRxBytes(1 << 20);
		ShadowTrafficStats.setTotalTxBytes(1 << 20);
		openLive();
		int max = LiveService.maxPoints;
		// maxPoints is static and shared by every test, so it is put back in finally.
		LiveService.maxPoints = 2;
		try {
			second();
			// the first sample plots 0: there is no previous total in kilobytes yet
			assertEquals(0d, last(LiveService.rxSeries).valueY, 0);
			ShadowTrafficStats.setTotalRxBytes((1 << 20) + 512 * 1024);
			ShadowTrafficStats.setTotalTxBytes((1 << 20) + 2048);
			second();
			// 524288 more bytes received, divided by 1024, plots 512; the 2048 bytes sent plot 2.
			assertEquals(512d, last(LiveService.rxSeries).valueY, 0);
			assertEquals(2d, last(LiveService.txSeries).valueY, 0);
			second();
			second();
			// Four samples were taken, but each series keeps only the last two.
			assertEquals(2, LiveService.coreSeries[0].size());
			assertEquals(2, LiveService.coreSeries[LiveService.coreSeries.length - 1].size());
			assertEquals(2, LiveService.rxSeries.size());
			// The totals did not change since the previous sample, so the delta is 0.
			assertEquals(0d, last(LiveService.rxSeries).valueY, 0);
		} finally {
			LiveService.maxPoints = max;
		}
	}
}
