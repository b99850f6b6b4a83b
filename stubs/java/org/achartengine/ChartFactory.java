/*
 * Stand-in for AChartEngine 1.x (org.achartengine), see chart/PointStyle: makes chart views.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	/** A view drawing each series of the dataset as a line, with the renderer of the same index. */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Nothing is checked here. The library's factory rejects a null dataset or renderer, or
		// unequal series counts, with IllegalArgumentException.
		return new GraphicalView(context, dataset, renderer);
	}
}
