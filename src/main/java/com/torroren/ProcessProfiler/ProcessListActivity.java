/*
 * Lists one recorded set's processes. onCreate reads the set name, and loadProcesses fills the
 * processes list once from the database's per-process summary and writes the header. The adapter
 * is built over that same list, so a tapped row's position picks the matching ProcessRecord. That
 * record's process name and the set name go to ProcessDetailsChart2. finish attaches the set name
 * on every exit, so the calling screen knows which set was shown.
 */
package com.torroren.ProcessProfiler;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfiler.sysinfo.ProcessRecord;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.util.ArrayList;

/**
 * Lists the processes of one recorded set (extra "set_name") with their peak CPU, memory and
 * network, under the set's summed peak CPU. A tapped process opens its graphs; leaving returns the
 * set name as the result.
 */
public class ProcessListActivity extends SherlockListActivity {

	String setName;
	/**
	 * Shared with the adapter, so onListItemClick's position indexes this list directly.
	 */
	final ArrayList<ProcessRecord> processes = new ArrayList<ProcessRecord>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.process_list);
		setName = this.getIntent().getStringExtra("set_name");

		try {
			final ActionBar actionBar = this.getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.dsLayout1);
			actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_background));
			actionBar.setIcon(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}

		loadProcesses();
		// Called after loadProcesses, so the adapter starts with the filled list.
		this.setListAdapter(new ProcessListAdapter2(this, processes, ProcessListAdapter2.MODE_DETAILED));
	}

	/**
	 * Reads the set's per-process summary into ProcessRecords and shows the set's summed peak CPU.
	 */
	final void loadProcesses() {
		final ProfilerDatabase db = ProfilerDatabase.getInstance(this);
		ProfilerDatabase.open();

		final Cursor c = db.queryProcessSummary(setName);
		// The loop reads the current row before moving, so it needs the summary query to return a
		// cursor already on its first row.
		while (!c.isAfterLast()) {
			final ProcessRecord record = new ProcessRecord();
			record.setName(c.getString(c.getColumnIndex("process_name")));
			record.setPackageName(c.getString(c.getColumnIndex("package_name")));
			// The summary columns are kept as the strings the cursor returns; ProcessRecord
			// receives them unconverted.
			record.setMaxCpu(c.getString(c.getColumnIndex("max_cpu")));
			record.setAvgCpu(c.getString(c.getColumnIndex("avg_cpu")));
			record.setMemory(c.getString(c.getColumnIndex("max_mem")));
			record.setMaxNetRx(c.getString(c.getColumnIndex("max_netrx")));
			processes.add(record);
			c.moveToNext();
		}
		c.close();

		// The set's per-process peak CPU values summed as an int, formatted into the header
		// together with the set name.
		final int totalCpu = ProfilerDatabase.sumMaxCpu(setName);
		((TextView) this.findViewById(R.id.txtSetSummary)).setText(this.getString(R.string.g1SetSummary,
				setName, totalCpu));
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		final Intent chartIntent = new Intent(this, ProcessDetailsChart2.class);
		chartIntent.putExtra("process_name", processes.get(position).getProcessName());
		chartIntent.putExtra("set_name", setName);
		this.startActivity(chartIntent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes through onBackPressed, which ends in finish, so the result below is set on
			// this path too.
			this.onBackPressed();
		}
		return true;
	}

	/**
	 * Returns the set name to ListFilesActivity (request code 3).
	 */
	@Override
	public void finish() {
		// Setting the result in finish covers Back, Up and any other exit that finishes the
		// activity.
		final Intent result = new Intent();
		result.putExtra("set_name", setName);
		this.setResult(RESULT_OK, result);
		super.finish();
	}
}
