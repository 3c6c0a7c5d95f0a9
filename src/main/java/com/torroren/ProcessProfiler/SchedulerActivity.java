/*
 * Edits the scheduled-recording flag. The checkbox starts from the stored "scheduler_enabled"
 * value, which is false when never stored. Every change is written straight to the preference, so
 * the setting is saved even if the screen is left without Done. Done only sets RESULT_OK and
 * closes.
 */
package com.torroren.ProcessProfiler;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

/**
 * Turns scheduled recordings on or off ("scheduler_enabled") and returns; BigBrotherActivity then
 * tells the capture service (message 34 or 35).
 */
public class SchedulerActivity extends SherlockActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduler);

		CheckBox enabled = (CheckBox) findViewById(R.id.checkSchedulerEnabled);
		enabled.setChecked(SystemUtils.getBooleanPref("scheduler_enabled", this, false));
		enabled.setOnCheckedChangeListener(this);

		TextView info = (TextView) findViewById(R.id.textSchedulerInfo);
		// BigBrotherActivity's static delay and interval are read once, when the screen is
		// created.
		info.setText(getString(R.string.scheduler_info, BigBrotherActivity.autoStartDelay,
				BigBrotherActivity.captureIntervalMin));

		Button done = (Button) findViewById(R.id.btnSchedulerDone);
		done.setOnClickListener(this);
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Writes on every toggle rather than at Done.
		SystemUtils.setBooleanPref("scheduler_enabled", isChecked, this);
	}

	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
