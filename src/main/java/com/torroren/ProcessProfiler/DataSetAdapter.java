package com.torroren.ProcessProfiler;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows one row of ProfilerDatabase.queryReports per recorded set: its name (or start time), type,
 * lock state, summed peak CPU, peak battery temperature, peak memory, network and sample count.
 */
final class DataSetAdapter extends CursorAdapter {

	/**
	 * Flag 0 means no automatic requery and no content observer; DataSetLoadTask swaps in new rows
	 * through changeCursor.
	 */
	DataSetAdapter(final Context context, final Cursor cursor) {
		super(context, cursor, 0);
	}

	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.data_set_row, parent, false);
	}

	/**
	 * Fills a recycled row from the cursor's current row. Only a set_locked of exactly 1 reads as
	 * locked. A max_temp of 372 shows as 37.2, and a NULL one as "-". A max_net of 1536 shows as
	 * "1MB" because the division drops the remainder, while 1024 itself stays "1024KB".
	 */
	@Override
	public final void bindView(final View view, final Context context, final Cursor c) {
		String name = c.getString(c.getColumnIndex("set_name"));
		// An unnamed set is labelled by its start time instead.
		if (name == null || name.length() == 0) {
			name = c.getString(c.getColumnIndex("start_time"));
		}
		((TextView) view.findViewById(R.id.txtSetName)).setText(name);
		((TextView) view.findViewById(R.id.txtSetType)).setText(context.getString(R.string.g1SetType,
				c.getString(c.getColumnIndex("set_type"))));
		((TextView) view.findViewById(R.id.txtSetLock)).setText(c.getInt(c.getColumnIndex("set_locked")) == 1
				? context.getString(R.string.g1SetLocked) : context.getString(R.string.g1SetUnlocked));
		((TextView) view.findViewById(R.id.txtSetCpu)).setText(context.getString(R.string.g1SetCpu,
				c.getInt(c.getColumnIndex("max_cpu"))));

		// Battery temperatures are stored in tenths of a degree; a set without battery rows has none.
		final int tempIndex = c.getColumnIndex("max_temp");
		((TextView) view.findViewById(R.id.txtSetTemp)).setText(context.getString(R.string.g1SetTemp,
				c.isNull(tempIndex) ? "-" : String.valueOf(c.getInt(tempIndex) / 10f)));
		((TextView) view.findViewById(R.id.txtSetMem)).setText(context.getString(R.string.g1SetMem,
				c.getLong(c.getColumnIndex("max_mem"))));

		// Network totals are kilobytes, shown as MB above 1024 like the process list does.
		final long net = c.getLong(c.getColumnIndex("max_net"));
		((TextView) view.findViewById(R.id.txtSetNet)).setText(context.getString(R.string.g1SetNet,
				net > 1024 ? net / 1024 + "MB" : net + "KB"));
		((TextView) view.findViewById(R.id.txtSetSamples)).setText(context.getString(R.string.g1SetSamples,
				c.getInt(c.getColumnIndex("samples"))));
	}
}
