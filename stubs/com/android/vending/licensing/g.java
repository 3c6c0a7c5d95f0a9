/*
 * Stand-in for the licence checker that the app names com.android.vending.licensing.g (the app keeps
 * the short name; it is not decoded here). It checks nothing and grants nothing: no licence ever passes
 * through it. Written from the app's one caller, LicenseCheckActivity.onDestroy, not from the original
 * library.
 */
package com.android.vending.licensing;

/**
 * A licence checker that holds no connection and grants no licence.
 */
public class g {

	/** Releases the checker's resources: it holds none, so there is nothing to release. */
	public void a() {
	}
}
