/*
 * Stand-in for the ad request type that the app's ads code names b_2 (com.google.android.gms.ads), kept
 * under the name the callers write. It carries nothing: the AdView stand-in loads no ads. Written from
 * the app's callers, not from the original library.
 */
package com.google.android.gms.ads;

/**
 * An empty ad request, made by {@code new c_2().a()} and handed to {@link AdView#a(b_2)}.
 */
public final class b_2 {

	b_2() {
	}
}
