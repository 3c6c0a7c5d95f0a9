package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes" on a free-version notice (and the upgrade prompt): opens the paid version's market page,
 * or its web page when no market app handles the link.
 */
final class AlertYesListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	AlertYesListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(BigBrotherActivity.proMarketUrl));
			activity.startActivity(i);
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(BigBrotherActivity.proWebUrl)));
		}
	}
}
