package com.torroren.ProcessProfiler;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings screen: every preference BigBrotherActivity.loadSettings reads, which applies them
 * when this screen returns.
 */
public class PrefefencesActivity extends SherlockPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each preference writes its key to the default SharedPreferences as soon as it changes.
		addPreferencesFromResource(R.xml.preferences);
	}
}
