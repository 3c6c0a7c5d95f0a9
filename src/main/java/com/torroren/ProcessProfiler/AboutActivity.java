/*
 * Shows the app name and its installed version on the about screen; the version comes from the
 * package manager, with the app_version string kept when that lookup throws.
 */
package com.torroren.ProcessProfiler;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * About: the app's name and its installed version.
 */
public class AboutActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		String version = getString(R.string.app_version);
		try {
			// Flags 0 ask for no extra package details, since only versionName is read.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		((TextView) findViewById(R.id.aboutName)).setText(R.string.app_name);
		((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.hAboutVersion, version));
	}
}
