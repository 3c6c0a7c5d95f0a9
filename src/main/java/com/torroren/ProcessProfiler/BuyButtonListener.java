package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Buy button of the unlicensed dialog: opens BigBrotherActivity.marketUrl, or webUrl in a browser
 * when no app handles the market link.
 */
final class BuyButtonListener implements DialogInterface.OnClickListener {
	final LicenseCheckActivity activity;

	BuyButtonListener(LicenseCheckActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(BigBrotherActivity.marketUrl)));
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(BigBrotherActivity.webUrl)));
		}
	}
}
