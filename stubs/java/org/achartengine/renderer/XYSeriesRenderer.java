/*
 * Stand-in for AChartEngine 1.x (org.achartengine), see chart/PointStyle: how one series is drawn
 * (line colour and width, point markers).
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int color = Color.BLUE;
	/**
	 * This is null by default, unlike the library, where it starts as PointStyle.POINT.
	 */
	private PointStyle pointStyle = null;
	private boolean fillPoints = false;
	private float lineWidth = 1f;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	/** null: the points are not marked, only the line is drawn */
	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
