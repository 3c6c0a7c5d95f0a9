/*
 * Keeps one mixed list in which an Integer is a header's string resource and a NavItem is a
 * clickable row. Each entry's runtime type decides its view type, whether it can be clicked and
 * how getView binds it. Entries are only ever appended, so a position stays fixed once added.
 */
package com.torroren.ProcessProfiler;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfiler.sysinfo.SystemUtils;

import java.util.ArrayList;

/**
 * The drawer's rows in order: section headers (a string resource, not clickable) and NavItem rows.
 * Positions count the headers, as selectDrawerItem does.
 */
final class MenuAdapter extends BaseAdapter {
	final BigBrotherActivity activity;
	private final ArrayList<Object> rows = new ArrayList<Object>();

	MenuAdapter(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Boxed so getItemViewType and isEnabled can tell headers from NavItem rows by type alone.
	 */
	void addHeader(int titleRes) {
		rows.add(Integer.valueOf(titleRes));
		notifyDataSetChanged();
	}

	void addItem(NavItem item) {
		rows.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the list hand getView only a convertView of the row's own layout, so
		// findViewById on it finds the expected ids.
		return 2;
	}

	/** 0 for a header, 1 for a NavItem row. */
	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof NavItem ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position) instanceof NavItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Object row = rows.get(position);
		if (row instanceof NavItem) {
			if (v == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.nav_drawer_item, parent, false);
			}
			NavItem item = (NavItem) row;
			((ImageView) v.findViewById(R.id.navItemIcon)).setImageResource(item.iconRes);
			((TextView) v.findViewById(R.id.navItemName)).setText(item.nameRes);
			// Style 0 clears the strip, and any other style is coloured by
			// SystemUtils.getLevelColor; the clear matters because a recycled view may still carry
			// the previous row's colour.
			v.findViewById(R.id.navItemStyle).setBackgroundColor(
					item.style == 0 ? Color.TRANSPARENT : SystemUtils.getLevelColor(item.style));
		} else {
			if (v == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.nav_drawer_header, parent, false);
			}
			((TextView) v.findViewById(R.id.navHeaderTitle)).setText(((Integer) row).intValue());
		}
		return v;
	}
}
