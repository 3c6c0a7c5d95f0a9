/*
 * Robolectric check that the package's launch intent names BigBrotherActivity and that, once
 * Host.start has bound the services and run the activity's whole start, the drawer, the buttons,
 * the progress bar and the list are shown.
 */
package com.torroren.ProcessProfiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the manifest's launcher opens the main screen with its drawer, buttons and list. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensMainScreen() {
		// getLaunchIntentForPackage gives null when no launcher activity is declared, so a missing
		// launcher fails on the next line with a NullPointerException.
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		assertEquals(BigBrotherActivity.class.getName(), launch.getComponent().getClassName());

		BigBrotherActivity activity = Host.start().get();
		ListView drawer = (ListView) activity.findViewById(R.id.listview_drawer);
		// two headers, three recording items and eleven tools
		assertEquals(16, drawer.getAdapter().getCount());
		assertEquals(activity.getString(R.string.recordactivity),
				((android.widget.Button) activity.findViewById(R.id.btnQuickStart)).getText().toString());
		for (int id : new int[] { R.id.btnStop, R.id.btnLive, R.id.btnLiveTasks, R.id.btnProcess,
				R.id.mainProgressBar, R.id.statusBatteryValue, android.R.id.list }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		// The bar counts the seconds of one capture interval, so an interval of 5 minutes gives a
		// maximum of 300.
		assertEquals(BigBrotherActivity.captureIntervalMin * 60,
				((TextProgressBar) activity.findViewById(R.id.mainProgressBar)).getMax());
	}
}
