package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * "Yes" on the high-CPU question: switches to the battery saver capture settings.
 */
final class BatterySaverListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	BatterySaverListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// Works the same for any button index passed in which.
		activity.enableBatterySaverMode();
	}
}
