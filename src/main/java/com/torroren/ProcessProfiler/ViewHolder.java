package com.torroren.ProcessProfiler;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a process list row so they are looked up only once.
 * 
 */
final class ViewHolder {
	/**
	 * Each field is filled from the row layout once when the row is inflated.
	 */
	TextView processName;
	TextView labelText;
	TextView pid;
	TextView memText;
	TextView maxNetText;
	TextProgressBar maxCpuBar;
	TextProgressBar avgCpuBar;
	TextView lastSeen;
	ImageView icon;
}
