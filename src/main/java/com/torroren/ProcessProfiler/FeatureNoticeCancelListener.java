package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * No on the feature notice: does nothing beyond the default dismissal.
 */
final class FeatureNoticeCancelListener implements DialogInterface.OnClickListener {
	final DeviceConfigurationActivity activity;

	FeatureNoticeCancelListener(DeviceConfigurationActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Empty: the button's default dismissal is all that happens, and nothing is opened.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {

	}
}
