package com.torroren.ProcessProfiler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that draws a line of text centred over the bar (a status message on the
 * main screen, "Max CPU 12%" in the process rows).
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();

	public TextProgressBar(Context context, AttributeSet attrs) {
		// Passing this as the default style makes the bar horizontal even when the layout sets no
		// style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public synchronized void setText(String pText) {
		// Null becomes "" so that onDraw can measure and draw without a null check.
		text = pText == null ? "" : pText;
		invalidate();
	}

	public void setStatusText(String pText) {
		setText(pText);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// drawText's point is the start of the baseline, so subtracting the text bounds' centre
		// puts the middle of the glyphs at the middle of the view.
		float x = getWidth() / 2f - textBounds.centerX();
		float y = getHeight() / 2f - textBounds.centerY();
		canvas.drawText(text, x, y, textPaint);
	}
}
