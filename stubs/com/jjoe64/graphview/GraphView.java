/*
 * Replacement for GraphView 3.x's GraphView (com.jjoe64.graphview). The app was written against
 * GraphView 3.x; Maven Central serves only 4.x, whose API differs. This small working replacement is
 * written from the app's callers, not from the original library: a LinearLayout that draws a title,
 * y-axis labels and grid, its series (drawn by the subclass, e.g. BarGraphView), x-axis labels and a
 * legend, honouring manual y bounds and a viewport that can be dragged (scrollable).
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A graph of one or more series. Without a viewport every point is drawn; with one only the points
 * whose x lies in [start, start + size]. Without manual bounds the y axis spans the shown values and 0.
 */
public abstract class GraphView extends LinearLayout {

	/** One point of a series. */
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(final double valueX, final double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/** Vertical place of the legend at the right of the graph. */
	public enum LegendAlign {
		TOP, MIDDLE, BOTTOM
	}

	private final String title;
	private final GraphViewStyle style;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CustomLabelFormatter customLabelFormatter;
	private boolean manualYAxis;
	private double manualMaxY;
	private double manualMinY;
	private double viewportStart;
	/** 0 means no viewport: all points are shown. */
	private double viewportSize;
	private boolean scrollable;
	private boolean showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	private float legendWidth;
	private boolean showHorizontalLabels = true;
	/** Width of the plot area at the last draw, to turn a drag into x units. */
	private float graphWidth;
	private float lastTouchX;

	public GraphView(final Context context, final String title) {
		super(context);
		this.title = title == null ? "" : title;
		final float density = context.getResources().getDisplayMetrics().density;
		style = new GraphViewStyle(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
		legendWidth = 120 * density;
		setWillNotDraw(false);
	}

	/**
	 * Draws one series inside the plot area.
	 *
	 * @param values the series' points; only those with {@link #inViewport(double)} are drawn
	 * @param index position of the series among all series
	 * @param columns the distinct x values shown, in rising order: one column each
	 * @param area the plot area in pixels
	 * @param minY y value at the bottom of the area
	 * @param diffY y span of the area, never 0
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, int index,
			double[] columns, RectF area, double minY, double diffY, GraphViewSeries.GraphViewSeriesStyle style);

	/**
	 * Place of a series' bar in the column of x, counting only the series that have a point at x:
	 * {place, number of such series}. A column holding one series' point gives it the whole column.
	 */
	protected int[] barSlot(final int seriesIndex, final double x) {
		int place = 0;
		int bars = 0;
		for (int i = 0; i < series.size(); i++)
			for (final GraphViewData d : series.get(i).values)
				if (d.valueX == x) {
					if (i < seriesIndex)
						place++;
					bars++;
					break;
				}
		return new int[] { place, bars };
	}

	public void addSeries(final GraphViewSeries newSeries) {
		series.add(newSeries);
		invalidate();
	}

	public void setCustomLabelFormatter(final CustomLabelFormatter formatter) {
		customLabelFormatter = formatter;
	}

	/**
	 * Label text for a value: the custom formatter's text when it gives one, else the number with as
	 * many decimals as the axis span needs.
	 */
	protected String formatLabel(final double value, final boolean isValueX) {
		if (customLabelFormatter != null) {
			final String label = customLabelFormatter.formatLabel(value, isValueX);
			if (label != null)
				return label;
		}
		double span = isValueX ? getMaxX(false) - getMinX(false) : getMaxY() - getMinY();
		if (span <= 0)
			span = 1; // a zero span counts as 1, as the y axis draws it
		final NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(span < 0.1 ? 6 : span < 1 ? 4 : span < 20 ? 3 : span < 100 ? 1 : 0);
		return format.format(value);
	}

	/** Smallest x: of all points if ignoreViewport or no viewport is set, else the viewport's start. */
	public double getMinX(final boolean ignoreViewport) {
		if (!ignoreViewport && viewportSize != 0)
			return viewportStart;
		double min = Double.NaN;
		for (final GraphViewSeries s : series)
			for (final GraphViewData d : s.values)
				if (Double.isNaN(min) || d.valueX < min)
					min = d.valueX;
		return Double.isNaN(min) ? 0 : min;
	}

	/** Largest x: of all points if ignoreViewport or no viewport is set, else the viewport's end. */
	public double getMaxX(final boolean ignoreViewport) {
		if (!ignoreViewport && viewportSize != 0)
			return viewportStart + viewportSize;
		double max = Double.NaN;
		for (final GraphViewSeries s : series)
			for (final GraphViewData d : s.values)
				if (Double.isNaN(max) || d.valueX > max)
					max = d.valueX;
		return Double.isNaN(max) ? 0 : max;
	}

	/** Top of the y axis: the manual bound, else the largest shown value (at least 0). */
	public double getMaxY() {
		if (manualYAxis)
			return manualMaxY;
		double max = 0;
		for (final GraphViewSeries s : series)
			for (final GraphViewData d : s.values)
				if (inViewport(d.valueX))
					max = Math.max(max, d.valueY);
		return max;
	}

	/** Bottom of the y axis: the manual bound, else the smallest shown value (at most 0). */
	double getMinY() {
		if (manualYAxis)
			return manualMinY;
		double min = 0;
		for (final GraphViewSeries s : series)
			for (final GraphViewData d : s.values)
				if (inViewport(d.valueX))
					min = Math.min(min, d.valueY);
		return min;
	}

	public void setManualYAxisBounds(final double max, final double min) {
		manualMaxY = max;
		manualMinY = min;
		manualYAxis = true;
	}

	/** Shows only the points whose x lies in [start, start + size]. */
	public void setViewPort(final double start, final double size) {
		viewportStart = start;
		viewportSize = size;
	}

	/** @return whether x lies in the viewport (always, when none is set) */
	protected boolean inViewport(final double x) {
		return viewportSize == 0 || (x >= viewportStart && x <= viewportStart + viewportSize);
	}

	/** The app only turns pinch zoom off, which is how this graph always is. */
	public void setScalable(final boolean scalable) {
	}

	/** A scrollable graph moves its viewport along x when dragged sideways. */
	public void setScrollable(final boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setShowLegend(final boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setLegendAlign(final LegendAlign align) {
		legendAlign = align;
	}

	/** @param width legend width in pixels; the plot area leaves room for it */
	public void setLegendWidth(final float width) {
		legendWidth = width;
	}

	public void setShowHorizontalLabels(final boolean show) {
		showHorizontalLabels = show;
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	/** Draws the graph again with its current series and settings. */
	public void redrawAll() {
		invalidate();
	}

	private void keepViewportInData() {
		final double maxStart = getMaxX(true) - viewportSize;
		if (viewportStart > maxStart)
			viewportStart = maxStart;
		if (viewportStart < getMinX(true))
			viewportStart = getMinX(true);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!scrollable || viewportSize == 0)
			return super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && graphWidth > 0) {
			viewportStart -= (event.getX() - lastTouchX) * viewportSize / graphWidth;
			keepViewportInData();
			invalidate();
		}
		lastTouchX = event.getX();
		return true;
	}

	/** Takes the room it is given; with none given (e.g. in a scrolling list), 300 x 200 dp. */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(sizeFor(widthMeasureSpec, (int) (300 * density)),
				sizeFor(heightMeasureSpec, (int) (200 * density)));
	}

	private static int sizeFor(final int measureSpec, final int fallback) {
		return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? fallback
				: MeasureSpec.getSize(measureSpec);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final float textSize = style.textSize;
		final float pad = textSize / 2;
		paint.setTextSize(textSize);
		paint.setStrokeWidth(0);

		float top = pad;
		if (title.length() > 0) {
			paint.setColor(style.verticalLabelsColor);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth() / 2f, top + textSize, paint);
			top += textSize * 1.5f;
		}
		top += pad;
		final float bottom = getHeight() - pad - (showHorizontalLabels ? textSize * 1.5f : 0);

		// y labels, top to bottom, from the axis bounds (a zero span is drawn one unit high)
		final double minY = getMinY();
		final double diffY = getMaxY() > minY ? getMaxY() - minY : 1;
		final int numVertical = style.numVerticalLabels > 1 ? style.numVerticalLabels
				: Math.max(2, (int) ((bottom - top) / (textSize * 3)));
		final String[] verticalLabels = new String[numVertical];
		float labelWidth = 0;
		for (int i = 0; i < numVertical; i++) {
			verticalLabels[i] = formatLabel(minY + diffY * (numVertical - 1 - i) / (numVertical - 1), false);
			labelWidth = Math.max(labelWidth, paint.measureText(verticalLabels[i]));
		}
		final float left = pad + labelWidth + pad;
		final float right = getWidth() - pad - (showLegend ? legendWidth + pad : 0);
		if (right <= left || bottom <= top)
			return;
		graphWidth = right - left;

		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < numVertical; i++) {
			final float y = top + (bottom - top) * i / (numVertical - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(style.verticalLabelsColor);
			canvas.drawText(verticalLabels[i], left - pad, y + textSize / 3, paint);
		}
		paint.setColor(style.gridColor);
		canvas.drawLine(left, top, left, bottom, paint);

		// one column per distinct x value shown
		final TreeSet<Double> xs = new TreeSet<Double>();
		for (final GraphViewSeries s : series)
			for (final GraphViewData d : s.values)
				if (inViewport(d.valueX))
					xs.add(d.valueX);
		final double[] columns = new double[xs.size()];
		int c = 0;
		for (final Double x : xs)
			columns[c++] = x;

		if (columns.length > 0) {
			final RectF area = new RectF(left, top, right, bottom);
			for (int i = 0; i < series.size(); i++)
				drawSeries(canvas, series.get(i).values, i, columns, area, minY, diffY,
						series.get(i).style);

			if (showHorizontalLabels) {
				// one label under a column, every step-th column so that the widest label fits
				final String[] labels = new String[columns.length];
				float widest = 0;
				for (int i = 0; i < columns.length; i++) {
					labels[i] = formatLabel(columns[i], true);
					widest = Math.max(widest, paint.measureText(labels[i]));
				}
				int maxLabels = Math.max(1, (int) (graphWidth / (widest + pad)));
				if (style.numHorizontalLabels > 0)
					maxLabels = Math.min(maxLabels, style.numHorizontalLabels);
				final int step = (columns.length + maxLabels - 1) / maxLabels;
				final float columnWidth = graphWidth / columns.length;
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(style.horizontalLabelsColor);
				for (int i = 0; i < columns.length; i += step) {
					// centred under the column, but kept inside the view
					final float half = paint.measureText(labels[i]) / 2;
					final float x = Math.max(half, Math.min(getWidth() - half, left + (i + 0.5f) * columnWidth));
					canvas.drawText(labels[i], x, bottom + textSize * 1.25f, paint);
				}
			}
		}

		if (showLegend)
			drawLegend(canvas, right + pad, top, bottom);
	}

	/** Series names beside boxes of their colours, on a grey box legendWidth wide. */
	private void drawLegend(final Canvas canvas, final float x, final float top, final float bottom) {
		final float textSize = style.textSize;
		final float pad = textSize / 2;
		final float rowHeight = textSize * 1.5f;
		final float height = rowHeight * series.size() + pad;
		final float y = legendAlign == LegendAlign.TOP ? top
				: legendAlign == LegendAlign.BOTTOM ? bottom - height : (top + bottom - height) / 2;
		final RectF box = new RectF(x, y, x + legendWidth, y + height);
		paint.setColor(Color.argb(180, 100, 100, 100));
		canvas.drawRoundRect(box, pad, pad, paint);
		canvas.save();
		canvas.clipRect(box);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < series.size(); i++) {
			final GraphViewSeries s = series.get(i);
			final float rowTop = y + pad + i * rowHeight;
			paint.setColor(s.style.color);
			canvas.drawRect(x + pad, rowTop, x + pad + textSize, rowTop + textSize, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(s.description == null ? "" : s.description, x + pad * 2 + textSize,
					rowTop + textSize * 0.85f, paint);
		}
		canvas.restore();
	}
}
