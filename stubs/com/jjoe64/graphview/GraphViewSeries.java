/*
 * Stand-in for GraphView 3.x's GraphViewSeries (com.jjoe64.graphview), which Maven Central no longer
 * serves (only GraphView 4.x, a different API). Written from the app's callers, not from the original
 * library: a named, coloured array of points.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

/**
 * One named series of points, drawn in its style's colour and listed in the legend.
 */
public class GraphViewSeries {

	/**
	 * Colour of a series; the thickness is a line's, and bars are filled, so it is not kept.
	 */
	public static class GraphViewSeriesStyle {
		public int color;

		public GraphViewSeriesStyle(final int color, final int thickness) {
			this.color = color;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final GraphViewData[] values;

	/**
	 * @param description name shown in the legend
	 * @param style colour of the series
	 * @param values points, in rising x order
	 */
	public GraphViewSeries(final String description, final GraphViewSeriesStyle style,
			final GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = values;
	}
}
