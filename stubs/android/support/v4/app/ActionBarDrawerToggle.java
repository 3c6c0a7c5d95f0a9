/*
 * Replacement for the support library's ActionBarDrawerToggle (android.support.v4.app). The support-v4
 * r7 jar that Maven Central serves predates it, and no later support-v4 is served. This small working
 * replacement is written from the app's callers, not from the original library: it shows the drawer
 * image as the action bar's home indicator and describes what a tap on it does (open or close the
 * drawer). The app itself opens and closes the drawer when home is tapped.
 */
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

/**
 * Keeps the action bar's home indicator in step with a DrawerLayout's start drawer. Subclasses that
 * override the DrawerListener callbacks call through super to keep the description right.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final int drawerImageRes;
	private final int openDrawerContentDescRes;
	private final int closeDrawerContentDescRes;

	/**
	 * @param drawerImageRes drawable shown as the home indicator
	 * @param openDrawerContentDescRes string describing the indicator while the drawer is closed
	 * @param closeDrawerContentDescRes string describing the indicator while the drawer is open
	 */
	public ActionBarDrawerToggle(final Activity activity, final DrawerLayout drawerLayout,
			final int drawerImageRes, final int openDrawerContentDescRes, final int closeDrawerContentDescRes) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.drawerImageRes = drawerImageRes;
		this.openDrawerContentDescRes = openDrawerContentDescRes;
		this.closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	/** Sets the indicator and its description from the drawer's present state. */
	public void syncState() {
		showIndicator(drawerLayout.isDrawerOpen(Gravity.START) ? closeDrawerContentDescRes
				: openDrawerContentDescRes);
	}

	public void onConfigurationChanged(final Configuration newConfig) {
		syncState();
	}

	@Override
	public void onDrawerOpened(final View drawerView) {
		// The library's toggle also slides its indicator as the drawer moves; here the indicator
		// changes only once a drawer has opened or closed.
		showIndicator(closeDrawerContentDescRes);
	}

	@Override
	public void onDrawerClosed(final View drawerView) {
		showIndicator(openDrawerContentDescRes);
	}

	private void showIndicator(final int contentDescriptionRes) {
		final ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(drawerImageRes);
			actionBar.setHomeActionContentDescription(contentDescriptionRes);
		}
	}
}
