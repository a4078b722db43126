package com.ralvivan.speedtest.banana.SpeedTest.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.g.g_2;
import org.achartengine.g.h_2;
import org.achartengine.h.e_2;
import org.achartengine.h.f_2;

public class SpeedChart {
    public Context context;
    private e_2 renderer;
    private h_2 pointSeries;
    private g_2 dataset;
    f_2 series;
    public LinearLayout container;
    private GraphicalView chartView;

    public SpeedChart(Context context, LinearLayout layout) {
        this.context = context;
        this.container = layout;
    }

    /**
     * Known unit titles override the yMax argument. "Mbps" gives 1000 and "KB/s" gives 85 * 1024 =
     * 87040. Any other title keeps the caller's yMax.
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
        // A fresh dataset and renderer on each call, so earlier points are dropped.
        dataset = new g_2();
        pointSeries = new h_2("");
        pointSeries.a(0.0, 0.0);
        series = new f_2();
        dataset.a(pointSeries);
        renderer = new e_2();
        renderer.a(series);

        renderer.A(Color.argb(0, 1, 1, 1));
        renderer.a(new int[]{1, 30, 25, 1});
        renderer.h(2.0F);
        renderer.c(1.0);
        renderer.e(xMin);
        renderer.d(xMax);
        renderer.g(yMin);
        renderer.f(yMax);
        renderer.h(30.0);
        renderer.a(true, false);
        renderer.c(Color.argb(200, 255, 0, 0));
        renderer.a(0, Color.argb(200, 255, 0, 0));
        renderer.B((int)xMax);
        renderer.C(Color.argb(200, 255, 0, 0));
        renderer.b(Paint.Align.RIGHT,0);
        renderer.c(true);
        renderer.g(20);
        renderer.f(1);
        renderer.c(title);
        renderer.b("s");
        renderer.e(Color.RED);

        String[] types = new String[]{"Bar"};
        chartView = ChartFactory.getCombinedXYChartView(context, dataset, renderer, types);
        // Clears the old chart so repeated setup does not stack views in the container.
        container.removeAllViews();
        container.addView(chartView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * setupChart must run first, because dataset, pointSeries and chartView are created there.
     */
    public void addPoint(int i, double num) {
        dataset.b(pointSeries);
        pointSeries.a(i, num);
        dataset.a(pointSeries);
        // Requests a redraw so the new point shows.
        chartView.invalidate();
    }
}
