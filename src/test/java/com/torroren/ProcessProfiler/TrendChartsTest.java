/*
 * Robolectric tests of the battery and CPU temperature trend charts: they fill ProfilerDatabase
 * with AUTO rows, open each chart from the main activity's drawer and check what it draws, its
 * graph maxima, when it switches to hourly view, its empty-data notice and its pro reminder. rows
 * writes the readings, highest reads column maxima back for comparison, and label builds the axis
 * text expected among the "|"-ended texts that draw returns. The UI is driven through the
 * ReportTest helpers.
 */
package com.torroren.ProcessProfiler;

import static com.torroren.ProcessProfiler.ReportTest.draw;
import static com.torroren.ProcessProfiler.ReportTest.graph;
import static com.torroren.ProcessProfiler.ReportTest.launcher;
import static com.torroren.ProcessProfiler.ReportTest.notice;
import static com.torroren.ProcessProfiler.ReportTest.open;
import static com.torroren.ProcessProfiler.ReportTest.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.torroren.ProcessProfiler.sysinfo.BatteryReading;
import com.torroren.ProcessProfiler.sysinfo.CpuSample2;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Drawer items 10 "battery" and 9 "CPU temperature": the AUTO rows against time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrendChartsTest {
	/**
	 * Row i is stamped START plus i times ten minutes, so this is both the first tick and the hour
	 * the hourly labels start from.
	 */
	static final long START = 1709280000000L; // 2024-03-01 08:00 UTC

	/**
	 * AUTO rows from row `from` on, ten minutes apart, as the battery logger writes them: level 90
	 * down, battery temperature 30.0 up by 0.7 degrees, voltage 4100 up, CPU 40 degrees up. saveSample stamps
	 * date_time_number with the time of the insert, the logger's clock; the test's rows get the
	 * time of their date_time.
	 */
	static void rows(int from, int to) {
		SimpleDateFormat f = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (int i = from; i < to; i++) {
			BatteryReading r = new BatteryReading();
			r.setType("AUTO");
			r.setTimestamp(f.format(START + i * 600000L));
			// Row 0 gives 90, the battery chart's expected top; rows 0 to 9 give 90 down to 81.
			r.setLevel(90 - i % 50);
			// Row 9 gives 4109, the voltage graph's expected maximum.
			r.setVoltage(4100 + i);
			// Tenths of a degree: row 9 gives 300 + 63 = 363, drawn as 36.3.
			r.setTemperature(300 + 7 * (i % 10));
			r.setHealth("Good Condition");
			r.setStatus("Charging(AC)");
			r.setPlugged("AC");
			CpuSample2 c = new CpuSample2();
			c.setTemperature(40 + i % 10);
			c.setFrequency(1200 + i);
			c.setLoad(20 + i % 60);
			ProfilerDatabase.saveSample(r, c);
		}
		for (String table : new String[] { "torroren_battery", "torroren_cputemp" }) {
			// Runs after the loop over whole tables, so it also restamps any row already there,
			// the logger's included. strftime('%s') gives UTC seconds, and the factor of 1000
			// makes them milliseconds.
			ProfilerDatabase.execSql("update " + table + " set date_time_number = strftime('%s', date_time) * 1000");
		}
	}

	static int highest(String column) {
		// Reads the single value of the max query through countRows, so the expected maxima
		// include the logger's own AUTO row.
		return ProfilerDatabase.countRows("select max(" + column + ") from torroren_cputemp where set_name='AUTO'");
	}

	static String label(long millis, String format) {
		// Formats in the default time zone, not UTC like rows, matching how the chart is expected
		// to print millis.
		return new SimpleDateFormat(format).format(new Date(millis)) + "|";
	}

	@Test
	public void batteryChartDrawsLevelTemperatureAndVoltageOverTime() throws Exception {
		BigBrotherActivity main = launcher();
		rows(0, 10);
		BatteryDetailsChartActitivty chart = open(main, 10, BatteryDetailsChartActitivty.class);
		// Ten rows are too few for hourly view, so ticks show each row's time.
		assertFalse(chart.hourlyView);
		String texts = draw(chart.getWindow().getDecorView(), "battery");
		assertTrue(texts, texts.contains(label(START, "HH:mm:ss")));
		assertEquals(90d, graph(chart, R.id.graphTrend1).getMaxY(), 0);
		// BatteryBarChart's y labels: the highest temperature, 36.3 degrees, reads 36.3
		assertTrue(texts, texts.contains("36.3|"));
		assertEquals(4109d, graph(chart, R.id.graphTrend3).getMaxY(), 0);
	}

	@Test
	public void cpuChartDrawsTemperatureInTheChosenUnitFrequencyAndUse() throws Exception {
		BigBrotherActivity main = launcher();
		rows(0, 10);
		CPUTempDetailsChartActitivty chart = open(main, 9, CPUTempDetailsChartActitivty.class);
		String texts = draw(chart.getWindow().getDecorView(), "cpu");
		// The fourth row's time, thirty minutes after START, is expected among the drawn ticks.
		assertTrue(texts, texts.contains(label(START + 3 * 600000L, "HH:mm:ss")));
		// the highest of each column, the logger's row included; the settings' default unit is Fahrenheit
		assertTrue(texts, texts.contains(chart.getString(R.string.g2ChartCpuTemp) + " [F]|"));
		// The chart converts Celsius to Fahrenheit, so the stored maximum is converted too before
		// comparing.
		assertEquals(SystemUtils.celsiusToFahrenheit(highest("cpu_temp")), graph(chart, R.id.graphTrend1).getMaxY(), 0);
		assertEquals(highest("cpu_freq"), graph(chart, R.id.graphTrend2).getMaxY(), 0);
		assertEquals(highest("cpu_usage"), graph(chart, R.id.graphTrend3).getMaxY(), 0);
	}

	@Test
	public void above80RowsTheChartsShowHours() throws Exception {
		BigBrotherActivity main = launcher();
		// With 80 rows the charts stay per row; the single extra row added below tips both into
		// hourly view.
		rows(0, 79); // and the logger's row: 80
		assertFalse(open(main, 10, BatteryDetailsChartActitivty.class).hourlyView);
		assertFalse(open(main, 9, CPUTempDetailsChartActitivty.class).hourlyView);
		rows(79, 80);
		BatteryDetailsChartActitivty battery = open(main, 10, BatteryDetailsChartActitivty.class);
		assertTrue(battery.hourlyView);
		String texts = draw(battery.getWindow().getDecorView(), "battery-hourly");
		// In hourly view, labels name the day and hour, not the minute.
		assertTrue(texts, texts.contains(label(START, "MM/dd(HH:00)")));
		CPUTempDetailsChartActitivty cpu = open(main, 9, CPUTempDetailsChartActitivty.class);
		assertTrue(cpu.hourlyView);
		texts = draw(cpu.getWindow().getDecorView(), "cpu-hourly");
		assertTrue(texts, texts.contains(label(START, "MM/dd(HH:00)")));
	}

	@Test
	public void noRowsShowTheNotice() {
		// nothing logged yet: the charts opened before the logger's first row
		Host.fresh();
		// Each chart is built directly with no rows inserted, so it finds nothing to plot.
		for (Class<? extends Activity> c : new Class[] { BatteryDetailsChartActitivty.class, CPUTempDetailsChartActitivty.class }) {
			Activity empty = Robolectric.buildActivity(c).setup().get();
			assertTrue(notice(empty));
			// No graph is made when there is no data.
			assertNull(graph(empty, R.id.graphTrend1));
			// The notice's alert is dismissed before the next chart opens.
			shownAlert().dismiss();
		}
	}

	@Test
	public void reminderShowsUntilOkAndGetProOpensTheProPage() throws Exception {
		BigBrotherActivity main = launcher();
		rows(0, 3);
		String[] keys = { "batterytempreminder", "cputempreminder" };
		int[] items = { 10, 9 };
		Class[] charts = { BatteryDetailsChartActitivty.class, CPUTempDetailsChartActitivty.class };
		for (int i = 0; i < 2; i++) {
			Activity chart = open(main, items[i], charts[i]);
			assertTrue(shadowOf(shownAlert()).getMessage().toString().contains(chart.getString(R.string.g2ProPrompt)));
			shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted before the started intent is checked.
			Host.idle();
			Intent market = shadowOf(chart).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals(BigBrotherActivity.proMarketUrl, market.getDataString());
			// Choosing the pro page leaves the reminder pref at 0, so the prompt still shows next
			// time.
			assertEquals(0, SystemUtils.getIntPref(keys[i], chart, 0));

			open(main, items[i], charts[i]);
			shownAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Host.idle();
			// The neutral button sets the pref to 1, which stops the reminder.
			assertEquals(1, SystemUtils.getIntPref(keys[i], chart, 0));
			open(main, items[i], charts[i]);
			// With the pref set, reopening the chart shows no alert.
			assertNull(shownAlert());
		}
	}
}
