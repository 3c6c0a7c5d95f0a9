/*
 * Stand-in for the ad request builder that the app's ads code names c_2 (com.google.android.gms.ads),
 * kept under the name the callers write. Written from the app's callers, not from the original library.
 */
package com.google.android.gms.ads;

/**
 * Makes a {@link b_2} request: {@code new c_2().a()}.
 */
public final class c_2 {

	public b_2 a() {
		return new b_2();
	}
}
