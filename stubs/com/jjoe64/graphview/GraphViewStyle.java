/*
 * Stand-in for GraphView 3.x's GraphViewStyle (com.jjoe64.graphview), which Maven Central no longer
 * serves (only GraphView 4.x, a different API). Written from the app's callers, not from the original
 * library: it holds the colours, text size and label counts a GraphView draws with.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

/**
 * Colours, text size and label counts of one GraphView.
 */
public class GraphViewStyle {
	int verticalLabelsColor = Color.GRAY;
	int horizontalLabelsColor = Color.GRAY;
	int gridColor = Color.LTGRAY;
	float textSize;
	/** 0 lets the graph choose from its size. */
	int numVerticalLabels;
	/** 0 lets the graph choose from its size. */
	int numHorizontalLabels;

	/**
	 * Only the graph builds a style here; GraphView 3.x's style has public constructors.
	 */
	GraphViewStyle(final float textSize) {
		this.textSize = textSize;
	}

	public void setGridColor(final int color) {
		gridColor = color;
	}

	public void setHorizontalLabelsColor(final int color) {
		horizontalLabelsColor = color;
	}

	public void setVerticalLabelsColor(final int color) {
		verticalLabelsColor = color;
	}

	/** @param size text size of labels, title and legend, in pixels */
	public void setTextSize(final float size) {
		textSize = size;
	}

	public void setNumHorizontalLabels(final int count) {
		numHorizontalLabels = count;
	}

	public void setNumVerticalLabels(final int count) {
		numVerticalLabels = count;
	}
}
