/*
 * Builds a report screen of bar charts from the profiler's SQLite tables and lets the user save or
 * share a picture of it. onCreate sets up the window, the ad banner and the action bar, then hands
 * a ReportInitializer to runOnUiThread. populateReport runs one SQL query per chart, and each
 * chart goes through renderGraph. renderGraph gets rows from loadGraphData as parallel label and
 * value arrays and adds one coloured series per labelled row. The chart for the hottest CPU moment
 * first widens a time window with countSamplesSince until samples appear. The save and share menu
 * items both draw the report's scroll content into a bitmap with captureReport and write it to
 * external storage with saveBitmap.
 */
package com.torroren.ProcessProfiler;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfiler.sysinfo.GraphData;
import com.torroren.ProcessProfiler.sysinfo.LegendSizing;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Suppresses lint's warnings about APIs newer than the minimum SDK, such as the platform
 * getActionBar call in onCreate.
 */
@SuppressLint("NewApi")
public class ReportActivity extends SherlockActivity{
	public int defaultRowLimit = 10;
	/**
	 * Holds only the most recently added series, because renderGraph overwrites it for every
	 * labelled row of every chart.
	 */
	private GraphViewSeries series;
	/**
	 * Assigned in onCreate in both branches; an ad is requested only in the free version.
	 */
	private AdView adView;

	// Fills every report graph from the profiler database.
	static void populateReport(ReportActivity activity) {
		// The singleton is obtained with this activity as context and then opened; each query
		// helper in this class repeats the same pair before it touches the database.
		ProfilerDatabase.getInstance(activity);
		ProfilerDatabase.open();
		int sampleCount;
		try {
			sampleCount = ProfilerDatabase.countRows("select count(*) from torroren_analysis");
		} catch (Exception e) {
			e.printStackTrace();
			sampleCount = 0;
		}
		// Below five analysis rows a message is shown, but there is no return, so every chart is
		// still built and may simply be empty.
		if (sampleCount < 5) {
			activity.showMessage((String) activity.getText(R.string.batteryChartNoData));
		}

		String query;
		BarGraphView graphView;
		LinearLayout graphLayout;
		String unitSuffix;

		// most common processes
		query = "select process_name, count(*) samples from torroren_analysis where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced' and user_name <> 'system' and user_name <> 'root') ";
		// Only this chart also excludes the system and root users; the other per-process charts
		// filter on process name alone. Rows are counted per process and the six most sampled
		// remain.
		query += " group by process_name ";
		query += " order by count(*) desc";
		query += " LIMIT 6";
		graphView = new BarGraphView(activity, "", true);
		// Passing false keeps the legend and hides the horizontal labels, so each process name
		// appears in the legend next to its bar colour.
		activity.renderGraph(graphView, query, false);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph1);
		// Old children are removed first so that filling the report again replaces each chart
		// rather than stacking a second one below it.
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph1))
				.setText(activity.getString(R.string.reportTitleMostCommonProcs));

		// highest max cpu
		query = "select process_name, round(max(pct_cpu))  from torroren_analysis  where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced') ";
		query += " group by process_name ";
		// The order uses the unrounded maximum, so two processes that both round to the same
		// percentage keep their true order.
		query += " order by max(pct_cpu) DESC";
		query += " LIMIT 5";
		graphView = new BarGraphView(activity, "", true);
		activity.renderGraph(graphView, query, false);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph2);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph2)).setText(activity.getString(R.string.reportTitleMostMaxCPU));

		// highest average cpu
		query = "select process_name, round(avg(pct_cpu))  from torroren_analysis  where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced') ";
		query += " group by process_name ";
		query += " order by avg(pct_cpu) DESC";
		query += " LIMIT 5";
		graphView = new BarGraphView(activity, "", true);
		activity.renderGraph(graphView, query, false);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph3);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph3)).setText(activity.getString(R.string.reportTitleMostAVGCPU));

		// highest max memory
		query = "select process_name, round((max(memoryKB))/1024) as integer  from torroren_analysis  where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced') ";
		query += " group by process_name ";
		// memoryKB is divided by 1024 to give megabytes; a peak of 204800 KB is charted as 200.
		// The alias named integer is only a column label and does not cast the value.
		query += " order by max(memoryKB) DESC";
		query += " LIMIT 5";
		graphView = new BarGraphView(activity, "", true);
		activity.renderGraph(graphView, query, false);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph4);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph4))
				.setText(activity.getString(R.string.reportTitleMostMaxMemory));

		// highest average memory
		query = "select process_name, round((avg(memoryKB))/1024)  from torroren_analysis  where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced') ";
		query += " group by process_name ";
		query += " order by avg(memoryKB) DESC";
		query += " LIMIT 5";
		graphView = new BarGraphView(activity, "", true);
		activity.renderGraph(graphView, query, false);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph5);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph5))
				.setText(activity.getString(R.string.reportTitleMostAvgMemory));

		// most network traffic
		query = "select process_name, sum(rx + tx) as integer  from torroren_analysis  where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced') ";
		query += " group by process_name ";
		// Received and sent amounts are added per row and then summed per process, in whatever
		// unit the table stores them.
		query += " order by  sum(rx + tx)  DESC";
		query += " LIMIT 5";
		graphView = new BarGraphView(activity, "", true);
		activity.renderGraph(graphView, query, false);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph6);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph6)).setText(activity.getString(R.string.reportTitleMostNetUsed));

		// processes active around the hottest cpu moment of the last day
		query = " select date_time,max(cpu_temp) from torroren_cputemp t ";
		// In SQLite, a bare column next to max() takes its value from the row holding the maximum,
		// so date_time here is the moment of the highest temperature in the window.
		query += " where date_time between datetime('now', '-1 days') AND datetime('now', 'localtime') ";
		query += " limit 1 ";
		String hottestTime;
		try {
			hottestTime = ProfilerDatabase.queryString(query);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed lookup becomes an empty string, which sends control to the branch that
			// hides this chart.
			hottestTime = "";
		}
		if (hottestTime != null && !hottestTime.equals("")) {
			// The window doubles through 1, 2, 4, 8, 16, 32 and 64 hours; the next value, 128,
			// reaches the 72 cap and becomes 0, meaning nothing was found. For example, if the
			// first samples lie six hours before the hottest moment, 1, 2 and 4 return 0 and 8
			// stops the loop. An error count of -1 is not above zero, so the search keeps
			// widening.
			int timeframe = 1;
			while (true) {
				if (timeframe >= 72) {
					timeframe = 0;
					break;
				}
				if (activity.countSamplesSince(hottestTime, timeframe) > 0) {
					SystemUtils.logToFile("fndtmpcpua:" + timeframe);
					break;
				}
				timeframe *= 2;
			}
			if (timeframe > 0) {
				// Uses the same condition as countSamplesSince, so the chart covers the window
				// that the search just proved non-empty. The upper bound is each row's own
				// timestamp, so only the lower bound filters.
				query = "select  a.process_name, max(a.pct_cpu) from torroren_analysis a  where (a.pct_cpu)>0 and  date_time between datetime('"
						+ hottestTime + "', '-" + timeframe + " hours') AND datetime(a.date_time) ";
				query += " group by  a.process_name ";
				query += " order by a.pct_cpu desc ";
				query += " limit 5 ";
				graphView = new BarGraphView(activity, "", true);
				activity.renderGraph(graphView, query, false);
				graphLayout = (LinearLayout) activity.findViewById(R.id.graph6b);
				graphLayout.setWillNotDraw(true);
				graphLayout.removeAllViews();
				graphLayout.addView(graphView);
				((TextView) activity.findViewById(R.id.txtgraph6b))
						.setText(activity.getString(R.string.reportTitleAppCpuTemp));
			} else {
				// No samples were found within 64 hours, so the container, its title and the
				// title's layout are all hidden rather than left as an empty chart.
				graphLayout = (LinearLayout) activity.findViewById(R.id.graph6b);
				graphLayout.setWillNotDraw(true);
				graphLayout.removeAllViews();
				graphLayout.setVisibility(View.GONE);
				((TextView) activity.findViewById(R.id.txtgraph6b)).setVisibility(View.GONE);
				((LinearLayout) activity.findViewById(R.id.layout_txtgraph6b)).setVisibility(View.GONE);
			}
		} else {
			((LinearLayout) activity.findViewById(R.id.graph6b)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.layout_txtgraph6b)).setVisibility(View.GONE);
			((TextView) activity.findViewById(R.id.txtgraph6b)).setVisibility(View.GONE);
		}

		// average battery level per day
		query = "select strftime('%d', date_time) as text, round(avg(level))  from torroren_battery ";
		// Days are grouped by day-of-month text and sorted ascending, so the five smallest day
		// numbers in the window are kept; across a month change, days 01 to 03 sort before 28 to
		// 31.
		query += " where date_time between datetime('now', '-10 days') AND datetime('now', 'localtime') ";
		query += "group by strftime('%d', date_time) ";
		query += "order by strftime('%d', date_time)  asc ";
		query += "limit 5";
		graphView = new BarGraphView(activity, "", false);
		// true shows the day or hour numbers as horizontal labels and hides the legend, since
		// per-day and per-hour bars need no legend.
		activity.renderGraph(graphView, query, true);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph7);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph7))
				.setText(activity.getString(R.string.reportTitleMostAvgBattLevel));

		// max cpu temperature per day
		if (BigBrotherActivity.tempFormat == BigBrotherActivity.tempFahrenheit) {
			// The Celsius maximum is converted with F = C*9/5 + 32 before rounding, so 45 becomes
			// 113, and the title gets the matching unit suffix.
			query = "select strftime('%d', date_time) as text, round( ((max(cpu_temp)*9)/5)+32  )  from torroren_cputemp ";
			query += " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  ";
			// Grouping by month as well as day keeps the same day number in two different months
			// apart; rows then sort by month descending and day ascending.
			query += " group by strftime('%m', date_time) ,strftime('%d', date_time) ";
			query += " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc ";
			query += " limit 5";
			unitSuffix = " [F]";
		} else {
			query = "select strftime('%d', date_time) as text, round(max(cpu_temp))  from torroren_cputemp ";
			query += " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  ";
			query += " group by strftime('%m', date_time) ,strftime('%d', date_time) ";
			query += " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc ";
			query += " limit 5";
			unitSuffix = " [C]";
		}
		graphView = new BarGraphView(activity, "", false);
		activity.renderGraph(graphView, query, true);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph8a);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph8a))
				.setText(activity.getString(R.string.reportTitleMaxCpuTemp).concat(unitSuffix));

		// average cpu temperature per day
		if (BigBrotherActivity.tempFormat == BigBrotherActivity.tempFahrenheit) {
			query = "select strftime('%d', date_time) as text, round( ((avg(cpu_temp)*9)/5)+32  )  from torroren_cputemp ";
			query += " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  ";
			query += " group by strftime('%m', date_time), strftime('%d', date_time) ";
			query += " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc ";
			query += " limit 5";
			unitSuffix = " [F]";
		} else {
			query = "select strftime('%d', date_time) as text, round(avg(cpu_temp))  from torroren_cputemp ";
			query += " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  ";
			query += " group by strftime('%m', date_time), strftime('%d', date_time) ";
			query += " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc ";
			query += " limit 5";
			unitSuffix = " [C]";
		}
		graphView = new BarGraphView(activity, "", false);
		activity.renderGraph(graphView, query, true);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph8b);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph8b))
				.setText(activity.getString(R.string.reportTitleAvgCpuTemp).concat(unitSuffix));

		// max cpu usage per hour over the last 12 hours
		query = "select strftime('%H', date_time) as text, round(max(cpu_usage))  from torroren_cputemp ";
		// Hours are grouped by hour-of-day text only, so the limit of six keeps the first six
		// groups in the day-then-hour order.
		query += " where date_time between  datetime('now', '-12 hours') AND datetime('now', 'localtime') ";
		query += " group by strftime('%H', date_time) ";
		query += " order by strftime('%d', date_time) , strftime('%H', date_time)  asc ";
		query += " limit 6";
		graphView = new BarGraphView(activity, "", false);
		activity.renderGraph(graphView, query, true);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph9);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph9)).setText(activity.getString(R.string.reportTitleMaxCpuLast12));

		// max cpu temperature per hour
		if (BigBrotherActivity.tempFormat == BigBrotherActivity.tempFahrenheit) {
			query = "select strftime('%H', date_time) as text, round( ((max(cpu_temp)*9)/5)+32  ) from torroren_cputemp ";
			// Unlike the daily charts, these hourly queries bound the window only from below,
			// twelve hours back.
			query += " where date_time >=datetime('now', '-12 hours') ";
			query += " group by strftime('%H', date_time) ";
			query += " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  ";
			query += " limit 6";
			unitSuffix = " [F]";
		} else {
			query = "select strftime('%H', date_time) as text, round(max(cpu_temp))  from torroren_cputemp ";
			query += " where date_time >=datetime('now', '-12 hours') ";
			query += " group by strftime('%H', date_time) ";
			query += " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  ";
			query += " limit 6";
			unitSuffix = " [C]";
		}
		graphView = new BarGraphView(activity, "", false);
		activity.renderGraph(graphView, query, true);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph10a);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph10a))
				.setText(activity.getString(R.string.reportTitleMaxCpuTempPerHOur).concat(unitSuffix));

		// average cpu temperature per hour
		if (BigBrotherActivity.tempFormat == BigBrotherActivity.tempFahrenheit) {
			query = "select strftime('%H', date_time) as text, round( ((avg(cpu_temp)*9)/5)+32  ) from torroren_cputemp ";
			query += " where date_time >=datetime('now', '-12 hours') ";
			query += " group by strftime('%H', date_time) ";
			query += " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  ";
			query += " limit 6";
			unitSuffix = " [F]";
		} else {
			query = "select strftime('%H', date_time) as text, round(avg(cpu_temp))  from torroren_cputemp ";
			query += " where date_time >=datetime('now', '-12 hours') ";
			query += " group by strftime('%H', date_time) ";
			query += " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  ";
			query += " limit 6";
			unitSuffix = " [C]";
		}
		graphView = new BarGraphView(activity, "", false);
		activity.renderGraph(graphView, query, true);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph10b);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph10b))
				.setText(activity.getString(R.string.reportTitleAvgCpuTempPerHOur).concat(unitSuffix));

		// average battery level per hour
		query = "select strftime('%H', date_time) as text, round(avg(level))  from torroren_battery ";
		// Battery level is averaged per hour of the last twelve hours, using the same six-group
		// limit as the hourly temperature charts.
		query += " where date_time >= datetime('now', '-12 hours') ";
		query += "group by strftime('%H', date_time) ";
		query += "order by strftime('%d', date_time) , strftime('%H', date_time)  asc  ";
		query += "limit 6";
		graphView = new BarGraphView(activity, "", false);
		activity.renderGraph(graphView, query, true);
		graphLayout = (LinearLayout) activity.findViewById(R.id.graph11);
		graphLayout.setWillNotDraw(true);
		graphLayout.removeAllViews();
		graphLayout.addView(graphView);
		((TextView) activity.findViewById(R.id.txtgraph11))
				.setText(activity.getString(R.string.reportTitleMostAvgBattLevelPerHour));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// setContentView; any failure is ignored and the screen still loads.
		super.onCreate(savedInstanceState);
		try{
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS) ;
		} catch (Exception e){
			
		}
		setContentView(R.layout.report);
		
		// In the free version the banner is coloured and an ad is requested, and any failure is
		// only logged. Otherwise the banner is hidden if the layout has one.
		if (BigBrotherActivity.isFreeVersion == true){
			try{
			  adView = (AdView)this.findViewById(R.id.adView);
			  adView.setBackgroundColor(getResources().getColor(R.color.gray4));
		      AdRequest adRequest = new AdRequest.Builder().build();
		      adView.loadAd(adRequest);
			}catch (Exception e){
				SystemUtils.logErrorToFile("ad",e);
			}
		 } else{
			 adView = (AdView) findViewById(R.id.adView);
			 if (adView != null){
			  adView.setVisibility(View.GONE);
			 }
		 }
		
	    try{
	        // Uses the platform action bar, not the Sherlock one. Any failure here, including a
	        // null action bar, is logged and the screen continues without this setup.
	        ActionBar actionBar = getActionBar();
	        // The up arrow enabled here reaches onOptionsItemSelected as an item that is neither
	        // share nor save, and that path calls onBackPressed.
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayUseLogoEnabled(false);
	        actionBar.setTitle(R.string.ns_menu_snippet15);//show something other than app name in the action bar.
	        actionBar.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.actionbar_background));
	        actionBar.setDisplayShowTitleEnabled(true);
	        actionBar.setIcon(new ColorDrawable(getResources().getColor(
	            android.R.color.transparent)));
	        actionBar
	          .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);    
	      } catch (Exception e){
	        SystemUtils.logErrorToFile(e.getMessage(),e);
	      }
	      // onCreate runs on the UI thread, so runOnUiThread runs the ReportInitializer at once
	      // rather than queueing it.
	      runOnUiThread(new ReportInitializer(this));	        	
	      
	 }	 
		
  /**
   * Counts rows with positive CPU whose time is at or after dateTime minus timeframeHours; it
   * returns 0 when there are none and -1 when the query fails.
   */
  final int countSamplesSince(String dateTime, int timeframeHours){
	String countquery;
	int recordsWithinTimeframe = 0;
    	countquery = "select count(*) from torroren_analysis a ";
    	countquery += " where (a.pct_cpu)>0 and ";
    	countquery+= " date_time between datetime('"+ dateTime + "', '-"+ timeframeHours+" hours') AND datetime(a.date_time) ";
    	countquery   += " order by a.pct_cpu desc ";
     	ProfilerDatabase.getInstance(this);
    	ProfilerDatabase.open();
    	try{
    	recordsWithinTimeframe = ProfilerDatabase.countRows(countquery);
    	}catch (Exception e){
    		SystemUtils.logErrorToFile(e.getMessage(),e);
    		recordsWithinTimeframe = -1;
    	}
    	return recordsWithinTimeframe;

 }

  
  	/**
  	 * Charts the rows from sqlquery with each row's index as x, and the custom formatter turns
  	 * each index back into its row's label. doubleRendering true shows the horizontal labels and
  	 * hides the legend; false does the reverse. Any failure, including missing arrays after a
  	 * failed load, is printed and leaves the graph as it stands.
  	 */
  	final void renderGraph(GraphView graphView,String sqlquery,boolean doubleRendering){
 		double yValue;
   		GraphData graphData = loadGraphData(sqlquery);
   		
		   try{    	
			   // loadGraphData always allocates 13 slots, so gvd has 13 points, and the slots that
			   // no row filled hold the value 0.
			   GraphViewData[] gvd = new GraphViewData[graphData.values.length];
			   
		   	    // custom labels instead of the default point labels
	   			 graphView.setCustomLabelFormatter(new GraphLabelFormatter(this,graphData)	); 
	   			 
			      for(int i = 0; i < graphData.values.length; i++ ){
				    	yValue = graphData.values[i];
				    	//used the i as the x value since we use custom point labels which extract its relevant text
				    	//in the renderer
				    	gvd[i] = new GraphViewData(i,yValue);

				    }
					
					// Only slots with a non-null label get a series, which skips the unused slots
					// at the end of the 13-entry arrays.
					for (int i=0;i<gvd.length;i++){
						try{
							//should add the ones  with valid x value text
							if (graphData.labels[i] != null){
						     // One series is added for each non-null label, and each series
						     // carries its own row's point, so each bar has its label's colour in
						     // the legend. Its colour comes from the label's
						     // position plus one, so rows always get the same colours in the same
						     // order. A failure on one series is swallowed so the rest can still
						     // be added.
						     series = new GraphViewSeries(graphData.labels[i], new GraphViewSeriesStyle(SystemUtils.getLevelColor(i+1), 5), new GraphViewData[] { gvd[i] });
						     graphView.addSeries(series);
							}
						}catch (Exception e){
						}
					}     
		    
				graphView.getMinX(true);
				graphView.getMaxX(true);
				 	// Legend width and text size come from the screen configuration, so charts
				 	// scale with the device display.
				 	LegendSizing legendSizing= SystemUtils.getScreenConfig(this);	
				 	float legendTextSize = legendSizing.textSize;
			   	 int legendWidth = legendSizing.legendWidth;

			   	graphView.setLegendWidth(legendWidth);

				graphView.setLegendAlign(LegendAlign.MIDDLE);
				graphView.setScalable(false);
				graphView.setScrollable(true);
				graphView.setBaselineAligned(true);
				graphView.getGraphViewStyle().setGridColor(this.getResources().getColor(R.color.light_grey));
				graphView.getGraphViewStyle().setHorizontalLabelsColor(this.getResources().getColor(R.color.gray4));
				graphView.getGraphViewStyle().setVerticalLabelsColor(this.getResources().getColor(R.color.darker_green));
				graphView.getGraphViewStyle().setTextSize(legendTextSize);
				graphView.setShowHorizontalLabels(doubleRendering);
				graphView.getGraphViewStyle().setNumHorizontalLabels(10);
				// The Y axis is fixed from 0 up to the largest value among the added series, so
				// bars always start at the baseline.
				graphView.setManualYAxisBounds(graphView.getMaxY(), 0d);
				
				graphView.getGraphViewStyle().setNumVerticalLabels(10);
				//when it is double rendering omit the legend and keep just the labels
				graphView.setShowLegend(!doubleRendering);

				// Every chart gets the same fixed x range starting at index 0, whatever number of
				// rows came back.
				graphView.setViewPort(0, 9);
		      graphView.redrawAll();
		   		
		 	   }catch (Exception e){
		 	    e.printStackTrace();
		 	   }
	
				
    }


 /**
  * Reads column 0 as the label and column 1 as the value into arrays of 13. If the query fails, or
  * returns more than 13 rows and overruns the arrays, the error is logged and the arrays are never
  * assigned, so gdobj is returned as it was constructed.
  */
 private GraphData loadGraphData(String sqlquery){
    	int h = 0;    	
    	
    	GraphData gdobj = new GraphData();
    	double[] fld2array = new double[13];
    	String[] fld1array = new String[13];    	
    	
    	ProfilerDatabase.getInstance(this);
    	ProfilerDatabase.open();
    	try{
    		Cursor cur = ProfilerDatabase.rawQuery(sqlquery);
    	
    	   	// On an empty result moveToFirst leaves the cursor after the last row, so the loop
    	   	// does not run and every slot keeps its default.
    	   	cur.moveToFirst();
    	    // Keep going until we are at the end of the query
    	    while (cur.isAfterLast() == false) {
    	      String fld1 = cur.getString(0);
    	      // Values are read as ints; the chart queries already round in SQL, so a value such
    	      // as 12.0 becomes 12.
    	      int fld2 = cur.getInt(1);    	      
    	      fld2array[h] = fld2;
    	      fld1array[h] = fld1;
    	      cur.moveToNext();
    	      h++;
    	    }
    	    
    	gdobj.labels = fld1array;
    	gdobj.values = fld2array;
    	cur.close();
    		
    	}catch (Exception e){
    		SystemUtils.logErrorToFile(e.getMessage(),e);
    	}
    	
    	return gdobj;  
    	
    }
 
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Sherlock's inflater is needed because the menu passed in is the Sherlock Menu type.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.reports_menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		String imagePath = null;
	    // Share and a successful save return true. A failed save breaks out, and any other item,
	    // such as the up arrow, falls through to onBackPressed and then to the superclass.
	    switch (item.getItemId()) {
	    case R.id.menu_item_reportshare:
	    	shareReport();
	    	return true;
	    case R.id.menu_item_reportsave:
	    	  try {
	    		  // The picture is captured and written first, and the dialog then shows the
	    		  // absolute path where it was saved.
	    		  Bitmap bitmap = captureReport();
			      imagePath = saveBitmap(bitmap);
			      AlertDialog.Builder builder = new AlertDialog.Builder
			    	        ( ReportActivity. this );
			    	    builder. setTitle(getString(R.string.information ));
			    	    builder. setMessage(imagePath );
			    	    builder. setNeutralButton(getString(R.string.OK ), new SaveDialogClickListener(this)  );

			    	     // I want the Dialog, not just the Builder
			    	     builder.show();
			      return true;
			  }  catch (Exception e) {
				  SystemUtils.logErrorToFile("error saving report data", e);	
				   // Show the Alert Dialog box
				   showMessage("Error saving:"+e.getMessage());		
			  }
			  break;
	    }
	    onBackPressed();
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Captures and saves the report, then offers it through a chooser as an ACTION_SEND stream
	 * with a promotional text and subject. It returns the intent, or null if any step threw.
	 */
	private Intent shareReport()  {
		  Intent i = null;
		  try{
	    		  Uri uri = null;
	    		  Bitmap bitmap = captureReport();
			      String imagePath = saveBitmap(bitmap);
			      if (imagePath != null){
			      uri = Uri.parse("file://" + imagePath);
			      
			      i = new Intent();
			      i.setAction(Intent.ACTION_SEND);
			      i.putExtra(Intent.EXTRA_STREAM, uri);
					i.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.Ifoundthisappat)+"\n\n"+BigBrotherActivity.proWebUrl);
					i.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.app_name));
			      
			      // The MIME type matches the JPEG compression that saveBitmap uses, whatever the
			      // file extension says.
			      i.setType("image/jpeg");
			      startActivity(Intent.createChooser(i,"Share from")); 
			      }
		     }  catch (Exception e) {
		    	    SystemUtils.logErrorToFile("error saving report data", e);	
				    // Show the Alert Dialog box
				    showMessage("Error printing:"+e.getMessage());		
				    i = null;
			     }
		   return i;
	 }
	/**
	 * Draws the scroll view's single child at its full measured size, so content scrolled out of
	 * view is captured too. ARGB_8888 takes four bytes per pixel, so a 1080 by 5000 capture needs
	 * about 21.6 MB. Any failure gives null.
	 */
	private Bitmap captureReport(){
		 Bitmap  bitmap = null;
		 try {
			  ScrollView sv = (ScrollView)this.findViewById(R.id.sv1);
			  bitmap = Bitmap.createBitmap(sv.getChildAt(0).getWidth(),sv.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
			  Canvas canvas = new Canvas(bitmap);
			  sv.getChildAt(0).draw(canvas);
			  
		 } catch (Exception e){
			 bitmap = null;
		 }
		 return bitmap;
		}
	
	/**
	 * The file name has minute resolution, so two saves in the same minute overwrite the same
	 * file. A write error or a null bitmap throws, and both callers catch that and show the error.
	 */
	private static String saveBitmap(Bitmap finalBitmap) throws IOException {


		  // Files go straight into the root of external storage, not into an app folder.
		  String root = Environment.getExternalStorageDirectory().toString();

		  Date now = new Date();
		  SimpleDateFormat dateFormatter = new SimpleDateFormat(
		      "yyyyMMddHHmm");
		  // The name part is twelve digits in yearMonthDayHourMinute order, taken from the
		  // device's local time.
		  String filename = dateFormatter.format(now);

		  File myDir = new File(root);
		  String fname = "cpumonitor_" + filename + ".png";
		  File file = new File(myDir, fname);
		  FileOutputStream out = new FileOutputStream(file);
		  try {
		    // Quality 90 is JPEG's quality setting; a null bitmap throws here, and the exception
		    // passes up to the caller.
		    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		    out.flush();
		  } finally {
		    out.close();
		  }
		  return file.getAbsolutePath();
	 }
			
	 /**
	  * Shows message in an information dialog with a single OK button handled by
	  * MessageDialogClickListener; show both creates and displays the dialog.
	  */
	 final void showMessage(String message){
	    // The Alert Dialog Builder
	    AlertDialog.Builder builder = new AlertDialog.Builder
	          (ReportActivity. this );
	      builder. setTitle(getString(R.string.information ));
	      builder. setMessage(message);
	      builder. setNeutralButton(getString(R.string.OK ), new MessageDialogClickListener(this) );

	       // I want the Dialog, not just the Builder
	       builder.show();
		                      
   }
}
