package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's ChartFactory (the library is not served by any registry). Every
 * chart type is drawn as plain bars.
 */
public class ChartFactory {

    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer);
    }
}
