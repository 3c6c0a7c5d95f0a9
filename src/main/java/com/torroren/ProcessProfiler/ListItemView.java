/*
 * TextView subclass that can be created from XML through its two attribute constructors; drawing
 * is left entirely to TextView.
 */
package com.torroren.ProcessProfiler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ListItemView extends TextView {

	private boolean highlighted = false;
	
	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
