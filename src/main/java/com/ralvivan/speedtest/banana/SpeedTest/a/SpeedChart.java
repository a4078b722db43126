/*
 * Draws speed samples as a bar chart with AChartEngine inside a given LinearLayout. setupChart
 * must run first: it builds a one-series dataset seeded at (0, 0), sets the axes and colours, and
 * replaces the container's children with the new chart view. addPoint then appends (time, speed)
 * samples to that series and redraws the view. Calling addPoint before setupChart finds dataset
 * and chartView null.
 */
package com.ralvivan.speedtest.banana.SpeedTest.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SpeedChart {
    public Context context;
    private XYMultipleSeriesRenderer renderer;
    private XYSeries pointSeries;
    private XYMultipleSeriesDataset dataset;
    XYSeriesRenderer series;
    public LinearLayout container;
    private GraphicalView chartView;

    public SpeedChart(Context context, LinearLayout layout) {
        this.context = context;
        this.container = layout;
    }

    /**
     * The unit title overrides the caller's yMax: "Mbps" gives 1000 and "KB/s" gives 85 * 1024 =
     * 87040. Any other title keeps the yMax that was passed in.
     */
    public void setupChart(double xMin,double xMax,double yMin,double yMax,String title) {
        //速度单位不同
        switch (title) {
            case "Mbps":
                yMax = 1000;
                break;
            case "KB/s":
                yMax = 85 * 1024;
                break;
        }
        dataset = new XYMultipleSeriesDataset();
        pointSeries = new XYSeries("");
        // The chart starts with a bar at the origin, and later points are added after it.
        pointSeries.add(0.0, 0.0);
        series = new XYSeriesRenderer();
        dataset.addSeries(pointSeries);
        renderer = new XYMultipleSeriesRenderer();
        renderer.addSeriesRenderer(series);

        // Alpha 0 makes the margin area transparent.
        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        // AChartEngine reads the margins as top, left, bottom, right; the 30 on the left leaves
        // room for the right-aligned Y labels.
        renderer.setMargins(new int[]{1, 30, 25, 1});
        renderer.setPointSize(2.0F);
        renderer.setBarSpacing(1.0);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setBarWidth(30.0F);
        // Panning is allowed along X only, so the user can scroll through time while the speed
        // range stays fixed.
        renderer.setPanEnabled(true, false);
        renderer.setAxesColor(Color.argb(200, 255, 0, 0));
        renderer.setYLabelsColor(0, Color.argb(200, 255, 0, 0));
        // Asks for about one X label per unit. For example, an xMax of 15.7 is truncated to 15.
        renderer.setXLabels((int)xMax);
        renderer.setXLabelsColor(Color.argb(200, 255, 0, 0));
        renderer.setYLabelsAlign(Paint.Align.RIGHT,0);
        renderer.setShowGrid(true);
        renderer.setYLabels(20);
        renderer.setXLabelsPadding(1);
        renderer.setYTitle(title);
        renderer.setXTitle("s");
        renderer.setLabelsColor(Color.RED);

        // One chart type is given for the one series in the dataset.
        String[] types = new String[]{"Bar"};
        chartView = ChartFactory.getCombinedXYChartView(context, dataset, renderer, types);
        // Clearing first makes a repeated setup replace the old chart instead of stacking a second
        // one.
        container.removeAllViews();
        container.addView(chartView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The series is taken out, extended and put back, then the view is redrawn. invalidate must be
     * called on the UI thread.
     */
    public void addPoint(int i, double num) {
        dataset.removeSeries(pointSeries);
        pointSeries.add(i, num);
        dataset.addSeries(pointSeries);
        chartView.invalidate();
    }
}
