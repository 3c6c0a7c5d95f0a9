/*
 * Removes the checked entries from the ignore list held in the settings intent and applies the
 * result.
 */
package com.torroren.ProcessProfiler;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

 final class IgnoreListClickListener implements DialogInterface.OnClickListener {
	final Intent intent;
	final ArrayList list;
	final boolean[] checked;
	final TaskProcessMgrActivity.ProcessSettings settings;

	IgnoreListClickListener(final TaskProcessMgrActivity.ProcessSettings pSettings, final ArrayList pList, final boolean[] pChecked, final Intent pIntent) {
		settings = pSettings;
		list = pList;
		checked = pChecked;
		intent = pIntent;
	}

	/**
	 * checked[j] marks list item j for removal and must be at least as long as the list. Example:
	 * list [a, b, c] with checked [false, true, false] keeps [a, c].
	 */
	public final void onClick(DialogInterface dialog, int which) {
		ArrayList<String> remainingList = new ArrayList<String>();
		int i = list.size();
		for (int j = 0; j < i; j++) {
			if (!checked[j])
				remainingList.add((String) list.get(j));
		}
		// If nothing was checked, a toast is shown and the dialog stays open.
		if (list.size() == remainingList.size())
			Prefs.showToast(settings, R.string.no_item_remove);
		else {
			// An empty result removes the extra instead of storing an empty list.
			if (remainingList.size() == 0)
				intent.removeExtra("ignore_list");
			else
				intent.putStringArrayListExtra("ignore_list", remainingList);
			dialog.dismiss();
			settings.applyIgnoreList();
		}
	}
}
