package org.achartengine.renderer;

import java.text.NumberFormat;

/**
 * Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn (whether each bar shows its
 * value, and in which number format).
 */
public class XYSeriesRenderer {

    boolean displayChartValues;
    NumberFormat chartValuesFormat;

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public void setChartValuesFormat(NumberFormat format) {
        chartValuesFormat = format;
    }
}
