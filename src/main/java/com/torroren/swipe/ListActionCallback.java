package com.torroren.swipe;

import android.widget.ListView;

/**
 * Receives the swipe gestures that a {@link SwipeTouchListener} recognises on a list row.
 */
public interface ListActionCallback {

	/**
	 * Called once a row was swiped far or fast enough.
	 * 
	 * @param listView
	 *            the list the gesture ran on
	 * @param positions
	 *            list positions of the swiped rows (one row per swipe)
	 * @param gesture
	 *            {@link SwipeTouchListener#GESTURE_LEFT} (1) or
	 *            {@link SwipeTouchListener#GESTURE_RIGHT} (2)
	 */
	void onAction(ListView listView, int[] positions, int gesture);
}
