package com.torroren.ProcessProfiler;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The action bar's drawer button and the drawer's listener: while the drawer is open the options
 * menu items are hidden (hidePaidItems, read by onPrepareOptionsMenu).
 */
final class DrawerToggleListener extends ActionBarDrawerToggle {
	final BigBrotherActivity activity;

	DrawerToggleListener(BigBrotherActivity pActivity, Activity hostActivity,
			DrawerLayout drawerLayout) {
		// ic_drawer is the icon on the action bar; the two strings describe opening and closing
		// the drawer for accessibility.
		super(hostActivity, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close);
		activity = pActivity;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		activity.hidePaidItems = true;
		// Setting the flag changes nothing on screen by itself. Rebuilding the menu makes
		// onPrepareOptionsMenu read it.
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		activity.hidePaidItems = false;
		activity.supportInvalidateOptionsMenu();
	}
}
