package com.torroren.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener for a ListView that recognises a horizontal swipe over one row. The row follows
 * the finger; when it is let go beyond half its width, or flung sideways fast enough, the callback
 * receives that row's position and the direction: {@link #GESTURE_LEFT} (1) or
 * {@link #GESTURE_RIGHT} (2). Vertical movement is left to the list, and no swipe starts while the
 * list scrolls (see {@link #createScrollListener()}).
 */
public class SwipeTouchListener implements View.OnTouchListener {

	/** The row was swiped towards the left edge. */
	public static final int GESTURE_LEFT = 1;
	/** The row was swiped towards the right edge. */
	public static final int GESTURE_RIGHT = 2;

	private final ListView listView;
	private final ListActionCallback callback;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	/**
	 * Starts at 1 so it is never zero before the first touch. onTouch rereads the list width while
	 * this is below 2, because the list may not be measured yet.
	 */
	private int viewWidth = 1;
	private float downX;
	private float downY;
	private boolean swiping;
	private boolean paused;
	private VelocityTracker velocityTracker;
	/**
	 * INVALID_POSITION while no row is held. ACTION_DOWN sets it only when it finds a row.
	 */
	private int downPosition = AbsListView.INVALID_POSITION;
	private View downView;

	public SwipeTouchListener(ListView listView, ListActionCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		this.slop = vc.getScaledTouchSlop();
		// Sixteen times the platform minimum. For example, a minimum of 50 px/s becomes 800 px/s.
		this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.listView = listView;
		this.callback = callback;
	}

	/**
	 * Turns swipe recognition off while the list scrolls.
	 */
	public void setEnabled(boolean enabled) {
		paused = !enabled;
	}

	/**
	 * Returns the scroll listener to set on the same list: a swipe cannot start while the user
	 * scrolls it.
	 */
	public AbsListView.OnScrollListener createScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (viewWidth < 2)
			viewWidth = listView.getWidth();

		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			// While paused, no row is kept, so the MOVE and UP events that follow find no
			// velocityTracker and do nothing.
			if (paused)
				return false;
			// Find the row under the finger (the listener sits on the list, so the event is in
			// list coordinates).
			downView = null;
			int position = listView.pointToPosition((int) motionEvent.getX(),
					(int) motionEvent.getY());
			// getChildAt takes an index among the visible children. Position 12 with first visible
			// position 10 is child 2.
			if (position != AbsListView.INVALID_POSITION)
				downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
			if (downView != null) {
				downX = motionEvent.getX();
				downY = motionEvent.getY();
				downPosition = position;
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(motionEvent);
			}
			// Returns false so the list still sees the press and can scroll or click.
			return false;
		}

		case MotionEvent.ACTION_CANCEL: {
			// No row is held, so there is nothing to undo.
			if (velocityTracker == null)
				break;
			resetRow();
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (velocityTracker == null)
				break;
			// Measured from the down point, not from the last move.
			float deltaX = motionEvent.getX() - downX;
			velocityTracker.addMovement(motionEvent);
			// Pixels per second, clamped to the platform maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float velocityX = velocityTracker.getXVelocity();
			float velocityY = Math.abs(velocityTracker.getYVelocity());
			int gesture = 0;
			// viewWidth / 2 is integer division, so a width of 719 needs a drag of more than 359
			// px.
			if (swiping && Math.abs(deltaX) > viewWidth / 2) {
				gesture = deltaX < 0 ? GESTURE_LEFT : GESTURE_RIGHT;
			} else if (swiping && Math.abs(velocityX) >= minFlingVelocity
					&& velocityY < Math.abs(velocityX)
					&& (velocityX < 0) == (deltaX < 0)) {
				// A fling counts only if it is mostly horizontal and runs the same way as the
				// drag. Flicking back toward the start therefore cancels.
				gesture = velocityX < 0 ? GESTURE_LEFT : GESTURE_RIGHT;
			}
			// Copied before resetRow clears them. The callback runs only after the row is back in
			// place.
			int position = downPosition;
			boolean wasSwiping = swiping;
			resetRow();
			if (gesture != 0 && position != AbsListView.INVALID_POSITION)
				callback.onAction(listView, new int[] { position }, gesture);
			// The UP is consumed only after a swipe, so a plain tap still reaches the list as a
			// click.
			return wasSwiping;
		}

		case MotionEvent.ACTION_MOVE: {
			// If scrolling starts during a gesture, the row stays where it is until UP or CANCEL.
			if (velocityTracker == null || paused)
				break;
			velocityTracker.addMovement(motionEvent);
			float deltaX = motionEvent.getX() - downX;
			float deltaY = motionEvent.getY() - downY;
			// Only a mostly horizontal movement past the slop becomes a swipe.
			if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				// With a slop of 8, moving 20 px sideways and 9 px down starts a swipe. Moving 11
				// px down does not.
				swiping = true;
				// Keeps the list's parents from intercepting the rest of this gesture.
				listView.requestDisallowInterceptTouchEvent(true);
				// Cancel the list's own handling of this touch (press, long press, scroll).
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				// The pointer index stays in the action bits, so the copy cancels the same
				// pointer.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL
						| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancelEvent);
				// The copy from obtain is recycled once the list has seen it.
				cancelEvent.recycle();
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// The row reaches full transparency at half the width. A quarter-width drag gives
				// alpha 0.5, and the clamp keeps alpha within 0 to 1.
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Puts the touched row back in place and forgets the gesture.
	 */
	private void resetRow() {
		if (downView != null) {
			downView.setTranslationX(0);
			downView.setAlpha(1f);
		}
		// Each obtained tracker is recycled once and then dropped.
		if (velocityTracker != null)
			velocityTracker.recycle();
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = AbsListView.INVALID_POSITION;
		swiping = false;
	}
}
