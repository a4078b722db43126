package com.ralvivan.speedtest.controls.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the speedometer gauge widget that the speed screens put in their layout (no
 * registry serves it): a half-circle dial from 0 to the maximum speed with major and minor ticks,
 * the labels given by the label converter, and a needle at the current speed.
 */
public class SpeedometerGauge extends View {

    /** the text of a major tick's label */
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    private double maxSpeed = 100;
    private double speed;
    private double majorTickStep = 20;
    private int minorTicks = 1;
    private LabelConverter labelConverter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedometerGauge(Context context) {
        super(context);
    }

    public SpeedometerGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public double getSpeed() {
        return speed;
    }

    /** the needle goes to the speed, kept between 0 and the maximum */
    public void setSpeed(double speed) {
        this.speed = Math.max(0, Math.min(speed, maxSpeed));
        invalidate();
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setMajorTickStep(double step) {
        majorTickStep = step;
        invalidate();
    }

    public void setMinorTicks(int count) {
        minorTicks = count;
        invalidate();
    }

    public void setLabelConverter(LabelConverter converter) {
        labelConverter = converter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() * 0.9f;
        float radius = Math.min(getWidth() / 2f, getHeight() * 0.85f) - 8;
        if (radius <= 0 || maxSpeed <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180, 180, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 10);
        double minorStep = majorTickStep / (minorTicks + 1);
        for (double v = 0; majorTickStep > 0 && v <= maxSpeed + minorStep / 2; v += minorStep) {
            boolean major = Math.abs(v / majorTickStep - Math.round(v / majorTickStep)) < 1e-6;
            double angle = Math.PI * (1 - v / maxSpeed);
            float inner = radius - (major ? 20 : 10);
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(major ? 3 : 1);
            canvas.drawLine(cx + inner * cos, cy - inner * sin, cx + radius * cos, cy - radius * sin, paint);
            if (major && labelConverter != null) {
                float at = radius - 20 - paint.getTextSize();
                canvas.drawText(labelConverter.getLabelFor(v, maxSpeed), cx + at * cos, cy - at * sin, paint);
            }
        }
        double needle = Math.PI * (1 - speed / maxSpeed);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        canvas.drawLine(cx, cy, cx + (radius - 25) * (float) Math.cos(needle), cy - (radius - 25) * (float) Math.sin(needle), paint);
        canvas.drawCircle(cx, cy, 8, paint);
    }
}
