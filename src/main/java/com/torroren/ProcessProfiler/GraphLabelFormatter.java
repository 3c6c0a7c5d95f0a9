package com.torroren.ProcessProfiler;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.torroren.ProcessProfiler.sysinfo.GraphData;

/**
 * Labels a report chart's bars: the x value is the row's index, so its label is that row's text
 * (process name, day or hour); an index without a row gets an empty label. Y labels use the
 * default format.
 */
final class GraphLabelFormatter implements CustomLabelFormatter {
	final ReportActivity activity;
	final GraphData graphData;

	GraphLabelFormatter(ReportActivity pActivity, GraphData pGraphData) {
		activity = pActivity;
		graphData = pGraphData;
	}

	public final String formatLabel(double value, boolean isValueX) {
		if (!isValueX) {
			// null tells GraphView to use its own format for the y labels.
			return null;
		}
		// Rounding makes an x of 2.9999 from floating-point steps still name row 3 rather than row
		// 2.
		int index = (int) Math.round(value);
		if (index < 0 || index >= graphData.labels.length || graphData.labels[index] == null) {
			return "";
		}
		return graphData.labels[index];
	}
}
