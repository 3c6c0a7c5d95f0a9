package com.torroren.ProcessProfiler;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The main screen's prompts: 2 tells what is new in this version (onResume shows it once per
 * version code), 5 asks free-version users to upgrade (Upgrade opens the paid version's page).
 */
final class PromptDialog extends AlertDialog {

	PromptDialog(BigBrotherActivity activity, int type) {
		super(activity);
		// Any other type leaves the dialog with no title, text or buttons.
		if (type == 2) {
			setTitle(activity.getString(R.string.prompt_whatsnew_title, BigBrotherActivity.appVersion));
			setMessage(activity.getString(R.string.prompt_whatsnew_body));
			// A null listener still shows the button; a click only dismisses.
			setButton(BUTTON_NEUTRAL, activity.getString(R.string.close),
					(DialogInterface.OnClickListener) null);
		} else if (type == 5) {
			setTitle(activity.getString(R.string.prompt_upgrade_title));
			setMessage(activity.getString(R.string.prompt_upgrade_body));
			setButton(BUTTON_POSITIVE, activity.getString(R.string.prompt_upgrade_button),
					new AlertYesListener(activity));
			setButton(BUTTON_NEGATIVE, activity.getString(R.string.close),
					(DialogInterface.OnClickListener) null);
		}
	}
}
