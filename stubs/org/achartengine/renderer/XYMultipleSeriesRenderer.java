package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: the axes, labels, margins and bar sizes of
 * an XY chart, with one XYSeriesRenderer per series. Only the setters that the app calls, and a
 * plain bar drawing (the library's chart classes are not stood in for).
 */
public class XYMultipleSeriesRenderer {

    final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    int marginsColor = Color.BLACK;
    int[] margins = {20, 30, 10, 20};
    float pointSize = 3;
    double barSpacing;
    double xMin, xMax = 10, yMin, yMax = 10;
    float barWidth = -1;
    boolean panX = true, panY = true;
    int axesColor = Color.LTGRAY;
    int yLabelsColor = Color.LTGRAY;
    int xLabels = 5;
    int xLabelsColor = Color.LTGRAY;
    Paint.Align yLabelsAlign = Paint.Align.CENTER;
    boolean showGrid;
    int yLabels = 5;
    float xLabelsPadding;
    String xTitle = "", yTitle = "";
    int labelsColor = Color.LTGRAY;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    /** top, left, bottom, right */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panX = enabledX;
        panY = enabledY;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setYLabelsAlign(Paint.Align align, int scale) {
        yLabelsAlign = align;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setXLabelsPadding(float padding) {
        xLabelsPadding = padding;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    /**
     * Draws the dataset as bars: margins, grid, axes, labels and titles, one bar per point (the
     * value above it where the series renderer asks for it).
     */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        float top = margins[0], left = margins[1], bottom = height - margins[2], right = width - margins[3];
        canvas.drawColor(marginsColor);
        double xSpan = xMax > xMin ? xMax - xMin : 1, ySpan = yMax > yMin ? yMax - yMin : 1;
        float xScale = (float) ((right - left) / xSpan), yScale = (float) ((bottom - top) / ySpan);
        for (int i = 0; i <= yLabels; i++) {
            float y = bottom - (bottom - top) * i / Math.max(1, yLabels);
            if (showGrid) {
                paint.setColor(Color.argb(60, 128, 128, 128));
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(yLabelsColor);
            paint.setTextAlign(yLabelsAlign);
            canvas.drawText(String.valueOf(Math.round(yMin + ySpan * i / Math.max(1, yLabels))), left - 2, y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= xLabels; i++) {
            float x = left + (right - left) * i / Math.max(1, xLabels);
            paint.setColor(xLabelsColor);
            canvas.drawText(String.valueOf(Math.round(xMin + xSpan * i / Math.max(1, xLabels))), x, bottom + 12 + xLabelsPadding, paint);
        }
        paint.setColor(axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(labelsColor);
        canvas.drawText(xTitle, right, bottom + 24, paint);
        canvas.drawText(yTitle, left, top + 12, paint);
        XYSeries[] series = dataset.getSeries();
        float half = (barWidth > 0 ? barWidth : Math.max(2, xScale - (float) barSpacing)) / 2;
        for (int s = 0; s < series.length; s++) {
            XYSeriesRenderer seriesRenderer = s < seriesRenderers.size() ? seriesRenderers.get(s) : null;
            for (int i = 0; i < series[s].getItemCount(); i++) {
                double value = series[s].getY(i);
                float x = left + (float) (series[s].getX(i) - xMin) * xScale;
                float y = bottom - (float) (Math.min(value, yMax) - yMin) * yScale;
                paint.setColor(Color.rgb(51, 153, 255));
                canvas.drawRect(x - half, y, x + half, bottom, paint);
                if (seriesRenderer != null && seriesRenderer.displayChartValues) {
                    paint.setColor(labelsColor);
                    canvas.drawText(seriesRenderer.chartValuesFormat != null
                            ? seriesRenderer.chartValuesFormat.format(value) : String.valueOf(value), x, y - pointSize, paint);
                }
            }
        }
    }
}
