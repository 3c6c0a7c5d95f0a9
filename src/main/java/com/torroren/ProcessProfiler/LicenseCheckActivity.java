/*
 * Abstract list-activity base that holds static license status flags and builds the unlicensed
 * dialog. The dialog offers buy or quit and cannot be cancelled. stopServices stops
 * CPULoggerService and LiveService and deletes the stored CPU-time and monitor data. Each step
 * sits in its own try, so one failure does not skip the rest.
 */
package com.torroren.ProcessProfiler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockListActivity;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

public abstract class LicenseCheckActivity extends SherlockListActivity {

	static boolean licensed = true;
	static boolean licenseChecking = false;
	static boolean licenseFailed = false;
	static String statusMessage = "";
	// placeholder salt
	private static final byte[] SALT = new byte[20];
	com.android.vending.licensing.g licenseChecker;

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body)
				.setPositiveButton(R.string.buy_button,
						new BuyButtonListener(this))
				.setNegativeButton(R.string.quit_button,
						new QuitButtonListener(this)).setCancelable(false)
				.setOnKeyListener(new BackKeyListener(this)).create();
	}

	public final void stopServices() {
		try {
			stopService(new Intent(this, CPULoggerService.class));

		} catch (Exception e1) {
		}

		try {
			stopService(new Intent(this, LiveService.class));
		} catch (Exception e1) {
		}
		
		try {			
			SystemUtils.deleteCpuTimeFile();
			SystemUtils.deleteMonitorData();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null) {
			licenseChecker.a();
		}
	}

}
