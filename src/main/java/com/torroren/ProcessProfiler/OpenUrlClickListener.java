/*
 * Opens the URL held in BigBrotherActivity.proMarketUrl in whatever app handles an ACTION_VIEW
 * intent.
 */
package com.torroren.ProcessProfiler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	OpenUrlClickListener(Activity pActivity) {
		this.activity = pActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(BigBrotherActivity.proMarketUrl));
		// Runs whichever button was pressed, since the which argument is ignored.
		activity.startActivity(i);
	}
}
