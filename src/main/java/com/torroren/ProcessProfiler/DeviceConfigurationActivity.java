/*
 * Shows the device configuration as a list and can export it as a text report. onCreate sets up
 * the progress indicator and either loads an ad banner (free build) or hides it. It then starts
 * DeviceConfigLoadTask, styles the action bar, binds a DeviceConfigAdapter over deviceList and
 * starts DeviceDataTask. The options menu builds a tab-separated report from
 * SystemUtils.collectDeviceInfo, using setName, and emails it or writes it to a file. Both exports
 * run only when BigBrotherActivity.isFreeVersion is false; otherwise a feature notice dialog
 * appears instead.
 */
package com.torroren.ProcessProfiler;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfiler.sysinfo.InfoItem;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DeviceConfigurationActivity extends SherlockListActivity {

	String setName = null;
	DeviceConfigAdapter adapter;
	List deviceList;
	private AdView adView;

	public DeviceConfigurationActivity() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		 super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	 super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this call has to stay ahead of the layout.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.device_config_main);

		// A failure to show the spinner is only printed, so onCreate still goes on to load data.
		try {
			this.setProgressBarIndeterminateVisibility(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// In the free build any failure while finding or loading the banner is logged to file, and
		// the screen carries on without ads.
		if (BigBrotherActivity.isFreeVersion) {
			try {

				adView = (AdView) this.findViewById(R.id.adView);
				adView.setBackgroundColor(getResources().getColor(R.color.gray4));

				final AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

			} catch (Exception e) {
				SystemUtils.logErrorToFile("ad", e);
				
			}

		} else {
			
			// The paid build hides the banner only if the layout contains one, since findViewById
			// may return null.
			adView = (AdView) this.findViewById(R.id.adView);
			if(adView!=null)
			{
				adView.setVisibility(View.GONE);
			}
			
		}

		try {			
			new DeviceConfigLoadTask(this).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any exception while styling, including a null action bar, is logged to file, and the
		// adapter and data task below still run.
		try {
			final ActionBar actionBar = this.getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.deviceConfigTitle);
			actionBar.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.actionbar_background));
			actionBar.setDisplayShowTitleEnabled(true);

			// A transparent ColorDrawable as the icon hides the app icon while the up arrow stays
			// enabled.
			actionBar
					.setIcon(new ColorDrawable(this.getResources().getColor(
							android.R.color.transparent)));

			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e2) {

			SystemUtils.logErrorToFile(e2.getMessage(), e2);
		}
		adapter = new DeviceConfigAdapter(this, deviceList);
		this.setListAdapter(adapter);
		new DeviceDataTask(this).execute();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning true lets the inflated menu be shown.
		getSupportMenuInflater().inflate(R.menu.device_settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (item.getItemId() == (R.id.menuEmailReport)) {
			if (!BigBrotherActivity.isFreeVersion) {

				final ArrayList sysInfo = SystemUtils.collectDeviceInfo(this, setName);
				final StringBuffer exportedFile = new StringBuffer();

				exportedFile.append("CPU Monitor File Export\r\n\r\n");

				// A value that is blank after trimming is treated as a section heading and gets an
				// extra blank line. For example, label "CPU" with value "" appends
				// "CPU\t\r\n\r\n", while "Cores" with "4" appends "Cores\t4\r\n".
				for (int i = 0; i < sysInfo.size(); i++) {
					final InfoItem infoItem = (InfoItem) sysInfo.get(i);
					if (infoItem.getValue().trim().equals("")) {
						exportedFile.append(infoItem.getLabel() + "\t" + infoItem.getValue() + "\r\n\r\n");
					} else {
						exportedFile.append(infoItem.getLabel() + "\t" + infoItem.getValue() + "\r\n");
					}

				}
				final Intent emailIntent = new Intent(Intent.ACTION_SEND);

				// The message/rfc822 type limits the chooser to apps that handle mail.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CPU Monitor - Device Configuration File");
				emailIntent.putExtra(Intent.EXTRA_TEXT, exportedFile.toString());

				// If no app can take the intent, the error is shown as a short toast instead of
				// ending the activity.
				try {
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					final String error = "En error occured:" + ex.getMessage();
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				}
			} else {
				showFeatureNotice();
			}
		} else if (item.getItemId() == (R.id.menuSaveReport)) {
			if (!BigBrotherActivity.isFreeVersion) {
				final ArrayList sysInfo = SystemUtils.collectDeviceInfo(this, setName);
				final StringBuffer exportedFile = new StringBuffer();
				exportedFile.append("CPU Monitor File Export\r\n\r\n");
				for (int i = 0; i < sysInfo.size(); i++) {
					final InfoItem infoItem = (InfoItem) sysInfo.get(i);
					if (infoItem.getValue().trim().equals("")) {
						exportedFile.append(infoItem.getLabel() + "\t" + infoItem.getValue() + "\r\n\r\n");
					} else {
						exportedFile.append(infoItem.getLabel() + "\t" + infoItem.getValue() + "\r\n");
					}
				}
				// The report is written under the fixed name cpumonitorinfo.txt, and the
				// confirmation dialog opens after this call returns.
				SystemUtils.overwriteFileOnSdCard("cpumonitorinfo.txt", exportedFile.toString());
				final String savedMessage = getString(R.string.deviceFileSaved);
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.information));
				alert.setMessage(savedMessage);
				alert.setNeutralButton(getString(R.string.close), new SavedDialogCloseListener(this));
				alert.show();
			} else {
				showFeatureNotice();
			}
		} else if (item.getItemId() != (R.id.cancel)) {
			this.onBackPressed();
		}
		return true;
	}

	/**
	 * The notice cannot be dismissed with back or outside taps, so the user must answer yes or no;
	 * both listeners receive this activity.
	 */
	private void showFeatureNotice() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.featureNotice));
		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.no, new FeatureNoticeCancelListener(this));
		builder.setPositiveButton(android.R.string.yes, new FeatureNoticeOkListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
