package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK on a reminder dialog: opens the reminder's link (actionValue) in an app the user picks under
 * the reminder's title; actionCode is the request code onActivityResult receives.
 */
final class ReminderOkListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;
	final int actionCode;
	final String actionValue;
	final String title;

	ReminderOkListener(BigBrotherActivity pActivity, int pActionCode, String pActionValue,
			String pTitle) {
		activity = pActivity;
		actionCode = pActionCode;
		actionValue = pActionValue;
		title = pTitle;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// Uri.parse does not validate; a malformed link fails only when an app tries to open it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue));
		// The chooser asks every time rather than using a default app. Its result returns under
		// actionCode, which must not clash with other request codes.
		activity.startActivityForResult(Intent.createChooser(intent, title), actionCode);
	}
}
