package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * "Yes" on the view-recordings question after a stop from the drawer: opens the recorded sets.
 */
final class ViewRecordingsPromptListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	ViewRecordingsPromptListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// The answer "yes" leads straight to the list of recorded sets, with no further question.
		activity.openFileList();
	}
}
