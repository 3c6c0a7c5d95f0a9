/*
 * onCreate turns each DiskUsage from SystemInfo.getDiskUsage into a two-entry map: the filesystem
 * name and one formatted sizes string. The maps are bound to the platform's two-line list row. The
 * list is built once, and nothing refreshes it while the screen stays open.
 */
package com.torroren.ProcessProfiler;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.torroren.ProcessProfiler.sysinfo.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage analysis: one row per mount that SystemInfo.getDiskUsage reads from df, with its size,
 * used and free space.
 */
public class StorageAnalysisActivity extends SherlockListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is untyped, so each element is cast to DiskUsage; an empty list gives an empty
		// screen.
		final ArrayList mounts = SystemInfo.getDiskUsage();
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mounts.size(); i++) {
			final DiskUsage mount = (DiskUsage) mounts.get(i);
			final Map<String, String> row = new HashMap<String, String>();
			row.put("name", mount.getFilesystem());
			row.put("sizes", getString(R.string.hStorageSizes, mount.getSize(), mount.getUsed(),
					mount.getFree(), mount.getMultiplier()));
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "sizes" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
