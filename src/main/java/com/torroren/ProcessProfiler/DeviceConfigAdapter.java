package com.torroren.ProcessProfiler;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torroren.ProcessProfiler.sysinfo.InfoItem;

import java.util.List;

/**
 * Rows of the device configuration list: an InfoItem's label and value. A row with an empty value
 * is a section heading, shown in bold without a value.
 */
final class DeviceConfigAdapter extends BaseAdapter {
	final DeviceConfigurationActivity activity;
	// null until a load task hands over the rows
	List items;

	DeviceConfigAdapter(DeviceConfigurationActivity pActivity, List pItems) {
		activity = pActivity;
		items = pItems;
	}

	public final int getCount() {
		// Zero rows while items is null, so the list can be attached before loading finishes.
		return items == null ? 0 : items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set each time and no old heading style
		// carries over.
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.device_config_row, parent, false);
		}
		final InfoItem item = (InfoItem) items.get(position);
		final TextView label = (TextView) row.findViewById(R.id.configLabel);
		final TextView value = (TextView) row.findViewById(R.id.configValue);
		// A value made only of whitespace also counts as empty, so that row becomes a heading too.
		final boolean heading = item.getValue().trim().equals("");
		label.setText(item.getLabel());
		label.setTypeface(null, heading ? Typeface.BOLD : Typeface.NORMAL);
		value.setText(item.getValue());
		value.setVisibility(heading ? View.GONE : View.VISIBLE);
		return row;
	}
}
