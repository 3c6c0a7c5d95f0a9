package com.torroren.ProcessProfiler.sysinfo;

/**
 * Legend text size and width for the report charts, as SystemUtils.getScreenConfig picks them
 * for the screen size. The legend is graphSizePercentage percent of 100 pixels wide, e.g. 150 gives
 * 150 pixels.
 */
public final class LegendSizing {
	public float textSize;
	public int legendWidth;

	public LegendSizing(float textSize, float graphSizePercentage) {
		this.textSize = textSize;
		this.legendWidth = (int) graphSizePercentage;
	}
}
