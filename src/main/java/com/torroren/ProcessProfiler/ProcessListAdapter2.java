/*
 * Fills the top-process list rows from ProcessRecord items. For each row it sets the package icon,
 * the label, memory in MB, max and average CPU bars, network receive, and a "last seen" age. The
 * running-process list and PackageManager are fetched once in the constructor. getView then
 * recycles row views through a ViewHolder stored in each view's tag. displayMode is static, so
 * every adapter shares the mode set by the last one constructed.
 */
package com.torroren.ProcessProfiler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroren.ProcessProfiler.sysinfo.ProcessRecord;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ProcessListAdapter2 extends ArrayAdapter {
	private int padding = 40;
	private int threshold = 20;
	private int margin = 10;
	private int[] backgrounds = { 0, R.drawable.custom_shape2 };

	private Context context;

	private ArrayList items;
	ActivityManager activityManager = null;
	List runningProcesses = null;
	PackageManager packageManager = null;

	public ProcessListAdapter2(Context context, ArrayList items,
			int displayMode) {

		super(context, R.layout.top_process_list, items);
		this.items = items;
		this.context = context;
		ProcessListAdapter2.displayMode = displayMode;
		
		activityManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		// This is a snapshot taken at construction time. isRunning checks against it, so processes
		// that start or stop later are not reflected until a new adapter is built.
		runningProcesses = activityManager.getRunningAppProcesses();
		packageManager = context.getPackageManager();
		
	}

	public static int displayMode = 0;
	public static int MODE_SIMPLE = 1;
	public static int MODE_DETAILED = 2;

	@Override
	public View getView(int position, View convertView, ViewGroup p) {
		View v = convertView;

		// Views are inflated and looked up only when no row is being recycled. A recycled view
		// reuses the holder from its tag, so every field set below must be set again for each row.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			if (displayMode == MODE_SIMPLE) {
				v = vi.inflate(R.layout.top_process_list, null);
			} else if (displayMode == MODE_DETAILED) {
				v = vi.inflate(R.layout.top_process_list, null);
			}

			final ViewHolder holder = new ViewHolder();

			holder.processName = (TextView) v.findViewById(R.id.processName);
			// labelText is the same TextView as processName, so the bold applied for last-seen
			// rows changes the name.
			holder.labelText = holder.processName;
			holder.icon = (ImageView) v.findViewById(R.id.icon1);
			holder.pid = (TextView) v.findViewById(R.id.pid);
			holder.memText = (TextView) v.findViewById(R.id.mem);
			holder.maxCpuBar = (TextProgressBar) v.findViewById(R.id.maxCPU);
			holder.avgCpuBar = (TextProgressBar) v.findViewById(R.id.avgCPU);
			holder.maxNetText = (TextView) v.findViewById(R.id.maxNetRX);
			holder.lastSeen = (TextView) v.findViewById(R.id.txtSample);

			v.setTag(holder);

		}

		final ViewHolder holder = (ViewHolder) v.getTag();
		float memKb = 0;
		final ProcessRecord processRecord = (ProcessRecord) items.get(position);
		if (processRecord != null) {

			final String label = processRecord.getLabel();
			final String processName = processRecord.getProcessName();

			try {

				final String packageName;
				// A process name such as "com.app:remote" maps to package "com.app" for the icon
				// lookup. A name with no colon, or one starting with a colon, is used whole.
				final int index = processName.indexOf(':');
				if (index > 0)
					packageName = processName.split(":")[0];
				else
					packageName = processName;

				try {
					Drawable icon = packageManager
							.getApplicationIcon(packageName);
					holder.icon.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e) {
					holder.icon.setImageResource(R.drawable.android);
				}
			} catch (Exception ex) {
				holder.icon.setImageResource(R.drawable.android);
			}

			holder.processName.setText(label + "");

			// set the color every time, since rows are recycled
			if (!isRunning(processName)) {
				holder.processName.setTextColor(Color.DKGRAY);
			} else {
				holder.processName.setTextColor(Color.BLACK);
			}

			try {
				// If parsing fails, memKb becomes -1. (int)-1/1024 is 0, so that row shows "0MB"
				// in grey.
				memKb = Float.valueOf(processRecord.getMemory());
			} catch (Exception e) {
				SystemUtils.appendLog("Error in memory conversion "
						+ e.getMessage());
				memKb = -1;
			}

			// Integer division rounds down, for example 5120 gives "5MB" and 1000 gives "0MB". Any
			// value under 1024 takes the grey, normal style.
			holder.memText.setText((int) memKb / 1024 + "MB");
			if ((int) memKb / 1024 == 0) {
				holder.memText.setTextColor(v.getResources().getColor(
						R.color.dark_grey));
				holder.memText.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.memText.setTextColor(v.getResources().getColor(
						R.color.darker_green));
				holder.memText.setTypeface(null, Typeface.BOLD);
			}

			// A value that fails to parse shows as 1%. Values over 100 are capped at 100, so the
			// bar never passes full.
			int maxcpu = 1;
			try {
				maxcpu = Integer.valueOf(processRecord.getMaxCpu());
				if (maxcpu > 100)
					maxcpu = 100;
			} catch (Exception e) {
				SystemUtils.appendLog("Error in cpu conversion "
						+ e.getMessage());
				maxcpu = 1;
			}

			holder.maxCpuBar.setText("Max CPU " + maxcpu + "%");
			holder.maxCpuBar.setProgress(maxcpu);

			float acpu = -1;

			// The average CPU is parsed only in simple mode, and capped at 100. A parse failure
			// there leaves -1, which shows as "-1%".
			if (displayMode == MODE_SIMPLE) {
				try {
					acpu = Float.valueOf(processRecord.getAvgCpu());
					if (acpu > 100)
						acpu = 100;

				} catch (Exception e) {
					SystemUtils.appendLog("Error in acpu conversion "
							+ e.getMessage());
				}
			} else {
				acpu = 0;
			}

			// In detailed mode the average bar is hidden instead of being filled.
			if (displayMode == MODE_DETAILED) {
				holder.avgCpuBar.setVisibility(View.GONE);
			} else {
				holder.avgCpuBar.setText("Avg CPU " + (int) acpu + "%");
				holder.avgCpuBar.setProgress((int) acpu);
			}

			// Last seen

			String lastseenS = null;
			// A last-seen time that fails to parse still shows "(n/a)", because formatTimeAgo
			// catches ParseException itself.
			if (processRecord.getLastSeen() != null) {
				try {

					lastseenS = formatTimeAgo(processRecord.getLastSeen());
					holder.lastSeen.setText("(" + lastseenS + ")");
					holder.lastSeen.setTextColor(v.getResources().getColor(
							R.color.gray4));
					holder.labelText.setTypeface(null, Typeface.BOLD);

				} catch (Exception e) {

				}
			}

			// Row background
			final LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.listrow);
			if (layout != null) {
				int topPadding = padding;
				if (acpu >= threshold) {
					topPadding = padding;
				} else {
					topPadding = padding;
				}

				int bottomPadding = margin;

				// The row background is back1a drawn at alpha 120 out of 255, so it is partly
				// see-through.
				layout.setBackgroundDrawable(v.getResources().getDrawable(
						R.drawable.back1a));
				Drawable background = v.getResources().getDrawable(
						R.drawable.back1a);
				background.setAlpha(120);
				layout.setBackgroundDrawable(background);

			}

			// mx stays 0 when the value is missing or fails to parse, and 0 selects the grey style
			// below.
			int mx = 0;
			if (processRecord.getMaxNetRx() != null) {
				String mxN = processRecord.getMaxNetRx();
				try {
					mx = Integer.valueOf(mxN);
				} catch (Exception e) {
					SystemUtils.appendLog("Error in net conversion "
							+ e.getMessage());
					mx = 0;
				}

				// Only values above 1024 switch to MB, with integer division. So 2048 shows
				// "Net:2MB", 1024 shows "Net:1024KB", and 3000 shows "Net:2MB".
				if (mx > 1024)
					holder.maxNetText.setText("Net:" + mx / 1024 + "MB");
				else
					holder.maxNetText.setText("Net:" + mx + "KB");

			} else {
				holder.maxNetText.setText("Net:0KB");
			}

			if (mx == 0) {
				holder.maxNetText.setTextColor(v.getResources().getColor(
						R.color.gray5));
				holder.maxNetText.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.maxNetText.setTextColor(v.getResources().getColor(
						R.color.darker_green));
				holder.maxNetText.setTypeface(null, Typeface.BOLD);
			}
		} // End items

		return v;
	}

	/**
	 * Makes a linear scan of the constructor's snapshot and needs an exact, case-sensitive
	 * process-name match.
	 */
	private boolean isRunning(String processName) {
		boolean ret = false;
		for (int i = 0; i < runningProcesses.size(); i++) {
			if (((ActivityManager.RunningAppProcessInfo) runningProcesses
					.get(i)).processName.equals(processName)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Formats the elapsed time as whole minutes, hours or days, using the largest unit that is not
	 * zero. For example, 90 minutes gives minutes 90, hours 1 and days 0, so it returns "1" plus
	 * the hoursago string.
	 */
	private String formatTimeAgo(String time) {
		SimpleDateFormat format = new SimpleDateFormat(
				ProfilerDatabase.dateTimeFormat, Locale.ENGLISH);

		String timeago = "";
		try {
			Date past = format.parse(time);

			Date now = Calendar.getInstance().getTime();
			long duration = now.getTime() - past.getTime();
			long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
			long diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
			long diffInDays = TimeUnit.MILLISECONDS.toDays(duration);

			// Under one minute, the lessthan1minago text is used. A time in the future gives
			// negative counts and can fall through all branches, returning an empty string.
			if (diffInMinutes == 0)
				timeago = context.getString(R.string.lessthan1minago);
			else if (diffInHours == 0)
				timeago = diffInMinutes
						+ context.getString(R.string.minutesago);
			else if (diffInDays == 0)
				timeago = diffInHours + context.getString(R.string.hoursago);
			else if (diffInDays > 0)
				timeago = diffInDays + context.getString(R.string.daysago);

		} catch (ParseException e) {
			// A timestamp that does not match dateTimeFormat yields "n/a".
			timeago = "n/a";
			e.printStackTrace();
		}

		return timeago;
	}
}
