/*
 * Replacement for the support library's DrawerLayout (android.support.v4.widget). The support-v4 r7
 * jar that Maven Central serves predates it, and no later support-v4 is served. This small working
 * replacement is written from the app's callers, not from the original library: the first child is
 * the content; a child with android:layout_gravity="start" (or left/right/end) is a drawer, laid over
 * the content at its edge and at its own width, hidden while closed. Opening and closing are immediate
 * (no sliding) and tell the DrawerListener at once. While a drawer is open the content is dimmed and a
 * tap on it closes the drawer.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of one content view and drawers that open over it.
 */
public class DrawerLayout extends ViewGroup {
	/** Colour laid over the content while a drawer is open. */
	private static final int SCRIM_COLOR = 0x99000000;
	/** Room a drawer leaves free at the far edge, in dp. */
	private static final int MIN_DRAWER_MARGIN = 64;

	/** Told when a drawer has opened or closed. */
	public interface DrawerListener {
		/**
		 * The library's DrawerListener also has onDrawerSlide and onDrawerStateChanged; this one
		 * has only these two, so implementers here need not define them.
		 */
		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	/** Layout parameters with android:layout_gravity, which marks a drawer and its edge. */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		private static final int[] ATTRS = { android.R.attr.layout_gravity };
		public int gravity = Gravity.NO_GRAVITY;
		boolean open;

		public LayoutParams(final Context context, final AttributeSet attrs) {
			super(context, attrs);
			final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();
		}

		public LayoutParams(final int width, final int height) {
			super(width, height);
		}

		public LayoutParams(final ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private DrawerListener listener;
	private Drawable shadow;
	private int shadowGravity;

	public DrawerLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param resId drawable drawn beside an open drawer's inner edge, as wide as it is itself
	 * @param gravity the edge of the drawer it belongs to (Gravity.START, LEFT, ...)
	 */
	public void setDrawerShadow(final int resId, final int gravity) {
		shadow = getContext().getDrawable(resId);
		shadowGravity = gravity;
		invalidate();
	}

	public void setDrawerListener(final DrawerListener listener) {
		this.listener = listener;
	}

	public boolean isDrawerOpen(final View drawer) {
		// A view that is not a drawer gives false here, unlike the library, which throws
		// IllegalArgumentException.
		return isDrawerView(drawer) && ((LayoutParams) drawer.getLayoutParams()).open;
	}

	/** @return whether the drawer at the given edge (Gravity.START, LEFT, ...) is open */
	public boolean isDrawerOpen(final int drawerGravity) {
		final int edge = absoluteEdge(drawerGravity);
		for (int i = 0; i < getChildCount(); i++)
			if (drawerEdge(getChildAt(i)) == edge && isDrawerOpen(getChildAt(i)))
				return true;
		return false;
	}

	public void openDrawer(final View drawer) {
		setDrawerOpen(drawer, true);
	}

	public void closeDrawer(final View drawer) {
		setDrawerOpen(drawer, false);
	}

	private void setDrawerOpen(final View drawer, final boolean open) {
		if (!isDrawerView(drawer))
			throw new IllegalArgumentException("View " + drawer + " is not a drawer of this DrawerLayout");
		final LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
		if (lp.open == open)
			return;
		lp.open = open;
		drawer.setVisibility(open ? VISIBLE : INVISIBLE);
		invalidate();
		if (listener != null) {
			if (open)
				listener.onDrawerOpened(drawer);
			else
				listener.onDrawerClosed(drawer);
		}
	}

	private boolean isDrawerView(final View view) {
		return view != null && view.getParent() == this && drawerEdge(view) != 0;
	}

	/** @return Gravity.LEFT or Gravity.RIGHT for a drawer, 0 for content */
	private int drawerEdge(final View child) {
		return absoluteEdge(((LayoutParams) child.getLayoutParams()).gravity);
	}

	private int absoluteEdge(final int gravity) {
		final int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return edge == Gravity.LEFT || edge == Gravity.RIGHT ? edge : 0;
	}

	private View findOpenDrawer() {
		for (int i = 0; i < getChildCount(); i++)
			if (isDrawerOpen(getChildAt(i)))
				return getChildAt(i);
		return null;
	}

	/** A drawer starts closed. */
	@Override
	public void onViewAdded(final View child) {
		super.onViewAdded(child);
		if (drawerEdge(child) != 0)
			child.setVisibility(((LayoutParams) child.getLayoutParams()).open ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The library throws IllegalArgumentException unless both measure specs are EXACTLY; this
		// stub takes the size of any spec without checking.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		final int drawerMargin = (int) (MIN_DRAWER_MARGIN * getResources().getDisplayMetrics().density);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int childHeight = MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin,
					MeasureSpec.EXACTLY);
			if (drawerEdge(child) != 0)
				child.measure(getChildMeasureSpec(widthMeasureSpec,
						drawerMargin + lp.leftMargin + lp.rightMargin, lp.width), childHeight);
			else
				child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin,
						MeasureSpec.EXACTLY), childHeight);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int left = drawerEdge(child) == Gravity.RIGHT
					? r - l - lp.rightMargin - child.getMeasuredWidth() : lp.leftMargin;
			child.layout(left, lp.topMargin, left + child.getMeasuredWidth(),
					lp.topMargin + child.getMeasuredHeight());
		}
	}

	/** Dims the content under an open drawer and draws the shadow beside the drawer. */
	@Override
	protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
		final boolean result = super.drawChild(canvas, child, drawingTime);
		final int edge = drawerEdge(child);
		if (edge == 0) {
			if (findOpenDrawer() != null)
				canvas.drawColor(SCRIM_COLOR);
		} else if (shadow != null && isDrawerOpen(child) && edge == absoluteEdge(shadowGravity)) {
			final int width = shadow.getIntrinsicWidth();
			if (edge == Gravity.LEFT)
				shadow.setBounds(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom());
			else
				shadow.setBounds(child.getLeft() - width, child.getTop(), child.getLeft(), child.getBottom());
			shadow.draw(canvas);
		}
		return result;
	}

	/** While a drawer is open, a touch outside it goes to this layout, not to the content. */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		final View drawer = findOpenDrawer();
		return drawer != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (event.getX() < drawer.getLeft() || event.getX() >= drawer.getRight());
	}

	/** A tap outside the open drawer closes it. */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final View drawer = findOpenDrawer();
		if (drawer == null)
			return false;
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
			closeDrawer(drawer);
		return true;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
