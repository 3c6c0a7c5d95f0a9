package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * OK on the settings error dialog; the dialog dismisses itself.
 */
final class SettingsErrorOkListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	SettingsErrorOkListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
