/*
 * Stand-in for AChartEngine 1.x (org.achartengine), see chart/PointStyle: a View that draws a
 * line chart on its Canvas: margins and background, grid and axis labels, then every series as a
 * polyline in its renderer's colour and width, with circles at the points when asked.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private static final int GRID_COLOR = 0xFFDDDDDD;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Unlike the library's GraphicalView, this constructor takes the dataset and renderer
	 * directly. The library's constructor takes a Context and an AbstractChart.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = width - margins[3];
		float bottom = height - margins[2];
		if (right <= left || bottom <= top) {
			return;
		}

		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, width, height, paint);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		double[] range = axisRange();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];

		// grid and labels
		paint.setTextSize(renderer.getLabelsTextSize());
		int xLabels = Math.max(1, renderer.getXLabels());
		int yLabels = Math.max(1, renderer.getYLabels());
		for (int i = 0; i <= xLabels; i++) {
			double value = xMin + (xMax - xMin) * i / xLabels;
			float x = toX(value, xMin, xMax, left, right);
			if (renderer.isShowGrid()) {
				paint.setColor(GRID_COLOR);
				paint.setStrokeWidth(1f);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(label(value), x, bottom + renderer.getLabelsTextSize(), paint);
		}
		for (int i = 0; i <= yLabels; i++) {
			double value = yMin + (yMax - yMin) * i / yLabels;
			float y = toY(value, yMin, yMax, top, bottom);
			if (renderer.isShowGrid()) {
				paint.setColor(GRID_COLOR);
				paint.setStrokeWidth(1f);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(renderer.getYLabelsAlign());
			float textX = renderer.getYLabelsAlign() == Paint.Align.RIGHT ? left - 4 : left + 4;
			canvas.drawText(label(value), textX, y + renderer.getLabelsTextSize() / 3, paint);
		}

		// axes
		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(2f);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// series
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = rendererFor(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			paint.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			int count = series.getItemCount();
			for (int i = 0; i < count; i++) {
				float x = toX(series.getX(i), xMin, xMax, left, right);
				float y = toY(series.getY(i), yMin, yMax, top, bottom);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, paint);
			if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < count; i++) {
					canvas.drawCircle(toX(series.getX(i), xMin, xMax, left, right),
							toY(series.getY(i), yMin, yMax, top, bottom), renderer.getPointSize(), paint);
				}
			}
		}
		canvas.restore();

		if (renderer.isShowLegend()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			float x = left;
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				paint.setColor(rendererFor(s).getColor());
				String title = dataset.getSeriesAt(s).getTitle();
				canvas.drawText(title, x, height - 2, paint);
				x += paint.measureText(title) + 16;
			}
		}
	}

	private XYSeriesRenderer rendererFor(int index) {
		int count = renderer.getSeriesRendererCount();
		if (count == 0) {
			return new XYSeriesRenderer();
		}
		// Series that outnumber the renderers reuse the last renderer, and an empty renderer list
		// gives a default one. The library never reaches this case, because its factory throws
		// IllegalArgumentException when the counts differ.
		return renderer.getSeriesRendererAt(Math.min(index, count - 1));
	}

	/** xMin, xMax, yMin, yMax: the renderer's bounds, or the data's where a bound is not set. */
	private double[] axisRange() {
		double dataXMin = Double.MAX_VALUE, dataXMax = -Double.MAX_VALUE;
		double dataYMin = Double.MAX_VALUE, dataYMax = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataXMin = Math.min(dataXMin, series.getX(i));
				dataXMax = Math.max(dataXMax, series.getX(i));
				dataYMin = Math.min(dataYMin, series.getY(i));
				dataYMax = Math.max(dataYMax, series.getY(i));
			}
		}
		if (dataXMin > dataXMax) {
			dataXMin = 0;
			dataXMax = 1;
			dataYMin = 0;
			dataYMax = 1;
		}
		double xMin = Double.isNaN(renderer.getXAxisMin()) ? dataXMin : renderer.getXAxisMin();
		double xMax = Double.isNaN(renderer.getXAxisMax()) ? dataXMax : renderer.getXAxisMax();
		double yMin = Double.isNaN(renderer.getYAxisMin()) ? dataYMin : renderer.getYAxisMin();
		double yMax = Double.isNaN(renderer.getYAxisMax()) ? dataYMax : renderer.getYAxisMax();
		if (xMin == xMax) {
			xMax = xMin + 1;
		}
		if (yMin == yMax) {
			yMax = yMin + 1;
		}
		return new double[] { xMin, xMax, yMin, yMax };
	}

	private static float toX(double value, double min, double max, float left, float right) {
		return (float) (left + (value - min) / (max - min) * (right - left));
	}

	private static float toY(double value, double min, double max, float top, float bottom) {
		return (float) (bottom - (value - min) / (max - min) * (bottom - top));
	}

	private static String label(double value) {
		if (Math.abs(value - Math.rint(value)) < 1e-6) {
			return String.valueOf((long) Math.rint(value));
		}
		return String.format(java.util.Locale.ENGLISH, "%.1f", value);
	}
}
