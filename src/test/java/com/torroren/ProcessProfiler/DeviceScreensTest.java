/*
 * Robolectric tests that open screens from the main screen's drawer by position and check them
 * against this machine: kernel and CPU text from /proc, mounts from a real df run, and the
 * installed version name. open starts the launcher through Host with a store installer set, clicks
 * a drawer row and builds the screen from the intent the click started; finishTasks drains queued
 * AsyncTasks so that lists are filled before they are read. The unlicensed dialog's buy, quit and
 * back paths, the free version's feature notice and a bare fragment host are checked too.
 */
package com.torroren.ProcessProfiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torroren.ProcessProfiler.sysinfo.InfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Device configuration, storage, about, the unlicensed dialog and Fragment1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

	/** Starts the store-installed launcher and opens drawer item {@code position}. */
	private static <T extends Activity> T open(int position, Class<T> screen) {
		// The deviceConfiguration test expects this installer to show as GOOGLE in the APPSTORE
		// row.
		Host.installedBy("com.android.vending");
		BigBrotherActivity main = Host.start().get();
		((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, position, position);
		// getNextStartedActivity takes the oldest recorded start off the queue, so the click's
		// intent must be the first started since launch.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Building from the recorded intent hands the screen whatever the drawer put on it; setup
		// runs create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the AsyncTasks queued so far, then runs their results on the main thread. */
	private static void finishTasks() throws InterruptedException {
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch counts down only
		// after every task queued before it has finished its background work; after 30 seconds the
		// test fails instead.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// The tasks' results are posted to the main looper, so idling it runs them and fills the
		// lists.
		Host.idle();
	}

	/**
	 * Returns the value of the first row whose label equals the text exactly, or null when none
	 * does; every item must be an InfoItem, and a trailing space in a label counts.
	 */
	private static String value(ListAdapter rows, String label) {
		for (int i = 0; i < rows.getCount(); i++) {
			InfoItem row = (InfoItem) rows.getItem(i);
			if (row.getLabel().equals(label)) {
				return row.getValue();
			}
		}
		return null;
	}

	@Test
	public void deviceConfigurationListsThisMachine() throws Exception {
		DeviceConfigurationActivity config = open(11, DeviceConfigurationActivity.class);
		finishTasks();
		ListAdapter rows = config.getListAdapter();
		// The file ends in a newline, so both sides are compared trimmed.
		assertEquals(new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/osrelease"))).trim(),
				value(rows, "KERNEL"));
		// Only the first line of /proc/cpuinfo has to appear somewhere inside the CPU INFO value.
		assertTrue(value(rows, "CPU INFO").contains(Files.readAllLines(Paths.get("/proc/cpuinfo")).get(0)));
		assertEquals("GOOGLE", value(rows, "APPSTORE"));
		// no outside lookup: the external address stays unset, so it has no row
		assertNull(value(rows, "IP ADDRESS EXTERNAL "));
		// Row 0 is a heading, with a bold label and its value hidden; row 1 is an ordinary row
		// whose value shows.
		View heading = rows.getView(0, null, config.getListView());
		TextView label = (TextView) heading.findViewById(R.id.configLabel);
		assertEquals("GENERAL INFORMATION", label.getText().toString());
		assertEquals(Typeface.BOLD, label.getTypeface().getStyle());
		assertEquals(View.GONE, heading.findViewById(R.id.configValue).getVisibility());
		View kernel = rows.getView(1, null, config.getListView());
		assertEquals(View.VISIBLE, kernel.findViewById(R.id.configValue).getVisibility());
	}

	@Test
	public void freeVersionMenuShowsFeatureNotice() throws Exception {
		DeviceConfigurationActivity config = open(11, DeviceConfigurationActivity.class);
		finishTasks();
		shadowOf(config).clickMenuItem(R.id.menuEmailReport);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// In this build both report items answer with the same notice instead of doing their work.
		assertEquals(config.getString(R.string.featureNotice), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent market = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The positive button opens the pro version's store page.
		assertEquals(Uri.parse(BigBrotherActivity.proMarketUrl), market.getData());

		shadowOf(config).clickMenuItem(R.id.menuSaveReport);
		notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(notice.isShowing());
		// The market intent was already taken at 624, so null here proves the negative button
		// started nothing.
		assertNull(shadowOf(config).getNextStartedActivity());
	}

	@Test
	public void storageListsTheMountsDfReports() throws Exception {
		StorageAnalysisActivity storage = open(12, StorageAnalysisActivity.class);
		List<String> expected = new ArrayList<String>();
		// Runs the real df of this machine; its first output line is the header, which the
		// readLine below skips.
		Process df = new ProcessBuilder("df").start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(df.getInputStream()))) {
			out.readLine();
			for (String line; (line = out.readLine()) != null;) {
				String[] cols = line.trim().split("\\s+");
				// df's second column counts 1K blocks, so dividing by 1048576 gives gigabytes:
				// 2097152 blocks gives " Size: 2.00G".
				expected.add(cols[0] + String.format(" Size: %.2fG", Long.parseLong(cols[1]) / 1048576f));
			}
		}
		ListAdapter rows = storage.getListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			Map row = (Map) rows.getItem(i);
			// The sizes text separates Size, Used and Free by three spaces, so the split keeps
			// just the Size part for comparing.
			shown.add(row.get("name") + " " + ((String) row.get("sizes")).split(" {3}")[0]);
			assertTrue(((String) row.get("sizes")).matches("Size: .*G {3}Used: [\\d.]+G {3}Free: [\\d.]+G"));
		}
		// A list compare, so the screen must show the same mounts in the same order as df.
		assertEquals(expected, shown);
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		AboutActivity about = open(14, AboutActivity.class);
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("Process Profiler", ((TextView) about.findViewById(R.id.aboutName)).getText().toString());
		assertEquals("Version " + version, ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
	}

	/** The launcher as a sideloaded (unlicensed) install, showing LicenseCheckActivity's dialog. */
	private static AlertDialog unlicensedDialog(BigBrotherActivity main) {
		// Dialog id 1 is the one the test treats as the unlicensed dialog; the main looper is
		// idled so it is shown before it is looked up.
		main.showDialog(1);
		Host.idle();
		// onResume's vendor check stops the services too: only the dialog's stops are checked
		while (shadowOf(Host.app()).getNextStoppedService() != null) {
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertServicesStopped(BigBrotherActivity main) {
		// Each call takes one stop off the queue, so CPULoggerService must be stopped before
		// LiveService.
		assertEquals(CPULoggerService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(LiveService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void unlicensedDialogBuyQuitAndBack() {
		BigBrotherActivity main = Host.start().get();
		AlertDialog dialog = unlicensedDialog(main);
		assertEquals(main.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(Uri.parse(BigBrotherActivity.marketUrl), shadowOf(main).getNextStartedActivity().getData());
		// no app for market links: the store's web page opens instead
		shadowOf(Host.app()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(BigBrotherActivity.webUrl));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(Uri.parse(BigBrotherActivity.webUrl), shadowOf(main).getNextStartedActivity().getData());
		// Buying, whether from the store app or the web page, leaves the launcher running.
		assertFalse(main.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertServicesStopped(main);

		// A second fresh launch, since the first one was finished by the quit button.
		main = Host.start().get();
		dialog = unlicensedDialog(main);
		// The menu key is not consumed and does not quit, unlike the back key below.
		assertFalse(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(main.isFinishing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertServicesStopped(main);
	}

	@Test
	public void fragment1InflatesInAHostActivity() {
		// A bare SherlockFragmentActivity is enough to host Fragment1; executePendingTransactions
		// makes the add happen at once, so getView is set.
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		Fragment1 fragment = new Fragment1();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View text = fragment.getView();
		// Walks down first children until it reaches a TextView, so any layouts wrapping the label
		// are passed over; a chain with no TextView would end in a ClassCastException.
		while (!(text instanceof TextView)) {
			text = ((android.view.ViewGroup) text).getChildAt(0);
		}
		assertEquals(host.getString(R.string.label_fragment), ((TextView) text).getText().toString());
	}
}
