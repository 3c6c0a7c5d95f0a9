package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes on the feature notice: opens BigBrotherActivity.proMarketUrl in whatever app handles
 * ACTION_VIEW for it.
 */
final class FeatureNoticeOkListener implements DialogInterface.OnClickListener {
	final DeviceConfigurationActivity activity;

	FeatureNoticeOkListener(DeviceConfigurationActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// proMarketUrl is parsed as it stands; its scheme decides which app is asked to open it.
		i.setData(Uri.parse(BigBrotherActivity.proMarketUrl));
		activity.startActivity(i);
	}
}
