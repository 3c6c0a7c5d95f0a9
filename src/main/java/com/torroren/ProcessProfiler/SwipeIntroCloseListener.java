package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * Close on the swipe intro: closes it; the intro shows again on the next start.
 */
final class SwipeIntroCloseListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	SwipeIntroCloseListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Stores nothing, so the intro's key stays unset and it shows again.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
