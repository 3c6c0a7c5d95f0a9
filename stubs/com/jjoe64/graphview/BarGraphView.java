/*
 * Replacement for GraphView 3.x's BarGraphView (com.jjoe64.graphview). Maven Central serves only
 * GraphView 4.x, whose API differs. This small working replacement is written from the app's callers,
 * not from the original library: it draws each series as bars, the series side by side in each x column.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * A bar chart: one column per distinct x value shown; in it one bar per series that has a point there,
 * side by side, in the series' colour, from the y axis' 0 line (or the nearest bound) to the value.
 */
public class BarGraphView extends GraphView {
	private final Paint paint = new Paint();

	/**
	 * @param title text drawn above the bars; empty for none
	 * @param flag the app passes true for its process charts and false for its time charts; the
	 *            callers do not show what else it should change, so bars are drawn the same for both
	 */
	public BarGraphView(final Context context, final String title, final boolean flag) {
		super(context, title);
	}

	@Override
	protected void drawSeries(final Canvas canvas, final GraphViewData[] values, final int index,
			final double[] columns, final RectF area, final double minY,
			final double diffY, final GraphViewSeries.GraphViewSeriesStyle style) {
		final float columnWidth = area.width() / columns.length;
		// bars start at 0, or at the axis bound nearest to it when 0 is off the axis
		final double base = Math.min(Math.max(0, minY), minY + diffY);
		final float baseY = yFor(base, area, minY, diffY);
		paint.setColor(style.color);
		for (final GraphViewData d : values) {
			if (!inViewport(d.valueX))
				continue;
			final int column = Arrays.binarySearch(columns, d.valueX);
			final int[] slot = barSlot(index, d.valueX);
			final float barWidth = columnWidth * 0.8f / slot[1];
			final float left = area.left + column * columnWidth + columnWidth * 0.1f + slot[0] * barWidth;
			final float valueY = yFor(d.valueY, area, minY, diffY);
			canvas.drawRect(left, Math.min(baseY, valueY), left + barWidth, Math.max(baseY, valueY), paint);
		}
	}

	/** Pixel row of a y value, kept inside the area. */
	private static float yFor(final double value, final RectF area, final double minY, final double diffY) {
		final float y = (float) (area.bottom - (value - minY) / diffY * area.height());
		return Math.max(area.top, Math.min(area.bottom, y));
	}
}
