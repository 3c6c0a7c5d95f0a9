package com.torroren.ProcessProfiler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes the task manager's settings in the named SharedPreferences file
 * (TaskProcessMgrActivity.prefsName), and shows short messages.
 */
final class Prefs {

	/**
	 * MODE_PRIVATE keeps the file readable only by this app's uid.
	 */
	private static SharedPreferences get(Context ctx, String name) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static int getInt(Context ctx, String name, String key, int defaultValue) {
		return get(ctx, name).getInt(key, defaultValue);
	}

	/**
	 * commit writes to disk before returning, so every setter here blocks its calling thread.
	 */
	static void setInt(Context ctx, String name, String key, int value) {
		get(ctx, name).edit().putInt(key, value).commit();
	}

	/**
	 * A setting that was never stored reads as true (the memory and CPU columns are shown).
	 */
	static boolean getBoolean(Context ctx, String name, String key) {
		return getBoolean(ctx, name, key, true);
	}

	static boolean getBoolean(Context ctx, String name, String key, boolean defaultValue) {
		return get(ctx, name).getBoolean(key, defaultValue);
	}

	static void setBoolean(Context ctx, String name, String key, boolean value) {
		get(ctx, name).edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns the stored names sorted, or an empty list.
	 */
	static ArrayList<String> getStringList(Context ctx, String name, String key) {
		// The set getStringSet returns must not be changed, so it is copied into a new list before
		// sorting.
		ArrayList<String> list = new ArrayList<String>(get(ctx, name).getStringSet(key,
				new HashSet<String>()));
		Collections.sort(list);
		return list;
	}

	/**
	 * Stores the names; null stores an empty list.
	 */
	static void setStringList(Context ctx, String name, String key, ArrayList<String> list) {
		// A fresh set each time. Duplicate names collapse to one and the order is lost;
		// getStringList sorts on reading.
		Set<String> set = new HashSet<String>();
		if (list != null)
			set.addAll(list);
		get(ctx, name).edit().putStringSet(key, set).commit();
	}

	static void showToast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}
}
