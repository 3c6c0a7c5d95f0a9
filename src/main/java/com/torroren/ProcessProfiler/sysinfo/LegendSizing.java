package com.torroren.ProcessProfiler.sysinfo;

/**
 * Legend text size and width for the report charts, as SystemUtils.getScreenConfig picks them
 * for the screen size. The legend width is in pixels, cut to a whole number.
 */
public final class LegendSizing {
	public float textSize;
	public int legendWidth;

	public LegendSizing(float textSize, float legendWidth) {
		this.textSize = textSize;
		// The cast drops the fraction, so 150.8 becomes 150, not 151.
		this.legendWidth = (int) legendWidth;
	}
}
