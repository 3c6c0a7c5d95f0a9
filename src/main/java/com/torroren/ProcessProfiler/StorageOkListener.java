package com.torroren.ProcessProfiler;

import android.content.DialogInterface;

/**
 * OK on the storage notice: closes it; the notice shows again on the next start.
 */
final class StorageOkListener implements DialogInterface.OnClickListener {
	final BigBrotherActivity activity;

	StorageOkListener(BigBrotherActivity pActivity) {
		activity = pActivity;
	}

	/**
	 * Stores nothing, so the key stays unset and the notice returns.
	 */
	public final void onClick(DialogInterface dialog,
			int which) {
		
	}
}
