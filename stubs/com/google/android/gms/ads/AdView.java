/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads). It fetches nothing and shows no
 * ad: it is a plain box with the word "Ad" that shows where the app's banner would be. Written from the
 * app's callers, not from the original library.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A banner-sized box with a border and the word "Ad". Loading, pausing, resuming and destroying do
 * nothing, as there is no ad.
 */
public class AdView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
	}

	public void loadAd(final AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	/** Takes the width it is given; its height is the layout's, or a banner's 50 dp for wrap_content. */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int banner = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(banner, heightMeasureSpec));
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
