package com.torroren.ProcessProfiler;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import java.util.List;

/**
 * Live monitor: starts LiveService and shows the series it fills (each core's CPU %, the
 * frequency, the load, received and sent kilobytes) as graphs, redrawn about once a second while
 * the screen is in front.
 */
public class LiveActivity extends SherlockActivity {

	// seconds of samples each graph shows, ending now
	static final int viewSeconds = 60;
	/**
	 * Height in dp, converted to pixels for each graph; 150 at density 2.0 gives 300 pixels.
	 */
	static final int graphHeightDp = 150;

	/**
	 * Created on the main thread, so redrawTask runs there and may touch views.
	 */
	final Handler handler = new Handler();
	final Runnable redrawTask = new LiveRedrawRunnable(this);
	LinearLayout graphLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);
		graphLayout = (LinearLayout) findViewById(R.id.liveGraphs);
		// Runs on every onCreate. A service that is already running is not started twice; it only
		// gets onStartCommand again.
		startService(new Intent(this, LiveService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the once-a-second loop. Each resume posts it once and onPause removes it, so only
		// one loop runs at a time.
		handler.post(redrawTask);
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops the redraw; the service keeps sampling until it is stopped.
		handler.removeCallbacks(redrawTask);
		super.onPause();
	}

	/**
	 * Replaces the graphs with new ones built from LiveService's series as they are now. Nothing
	 * is drawn before the service has created its series.
	 */
	final void drawGraphs() {
		if (LiveService.coreSeries == null) {
			return;
		}
		// Every graph is rebuilt from scratch each second instead of being updated in place.
		graphLayout.removeAllViews();
		for (int i = 0; i < LiveService.coreSeries.length; i++) {
			// Cores are numbered from 1 on screen; CPU % graphs are capped at 100.
			addGraph(getString(R.string.hLiveCore, i + 1), LiveService.coreSeries[i], Color.rgb(30, 136, 229), 100d);
		}
		// 0 lets addGraph scale frequency and traffic to their own largest point.
		addGraph(getString(R.string.hLiveFrequency), LiveService.frequencySeries, Color.rgb(245, 124, 0), 0d);
		addGraph(getString(R.string.hLiveLoad), LiveService.loadSeries, Color.rgb(211, 47, 47), 100d);
		addGraph(getString(R.string.hLiveReceived), LiveService.rxSeries, Color.rgb(56, 142, 60), 0d);
		addGraph(getString(R.string.hLiveSent), LiveService.txSeries, Color.rgb(123, 31, 162), 0d);
	}

	/**
	 * Adds a graph of the points of the last viewSeconds. A maxY of 0 scales the y axis to the
	 * largest of those points (at least 1).
	 */
	private void addGraph(String title, List points, int color, double maxY) {
		final BarGraphView graphView = new BarGraphView(this, title, false);
		// One snapshot of the series, which LiveService's poll thread may change meanwhile.
		final GraphViewData[] data = (GraphViewData[]) points.toArray(new GraphViewData[0]);
		graphView.addSeries(new GraphViewSeries(title, new GraphViewSeriesStyle(color, 3), data));
		final long now = System.currentTimeMillis() / 1000L;
		// The x values are taken as epoch seconds; with now at 1000 the graph shows 940 to 1000.
		graphView.setViewPort(now - viewSeconds, viewSeconds);
		// getMaxY is read after addSeries so it covers the new points. An all-zero series still
		// gets a y range from 0 to 1.
		graphView.setManualYAxisBounds(maxY > 0 ? maxY : Math.max(graphView.getMaxY(), 1d), 0d);
		graphView.setShowLegend(false);
		graphView.setShowHorizontalLabels(false);
		graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
		graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
		graphLayout.addView(graphView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (graphHeightDp * getResources().getDisplayMetrics().density)));
		graphView.redrawAll();
	}
}
