/*
 * Stand-in for GraphView 3.x's CustomLabelFormatter (com.jjoe64.graphview), which Maven Central no
 * longer serves (only GraphView 4.x, a different API). Written from the app's callers, not from the
 * original library.
 */
package com.jjoe64.graphview;

/**
 * Gives the text of an axis label. A null result makes the graph use its default label.
 */
public interface CustomLabelFormatter {

	/**
	 * @param value the x or y value the label stands for
	 * @param isValueX true for a label of the x axis, false for the y axis
	 * @return the label text, or null for the default label
	 */
	String formatLabel(double value, boolean isValueX);
}
