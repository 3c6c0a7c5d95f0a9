/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads). The app builds one to hand to
 * AdView.loadAd; as the AdView stand-in loads nothing, the request carries nothing. Written from the
 * app's callers, not from the original library.
 */
package com.google.android.gms.ads;

/**
 * An empty ad request, made with {@code new AdRequest.Builder().build()}.
 */
public final class AdRequest {

	private AdRequest() {
	}

	/** Makes an AdRequest. */
	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
