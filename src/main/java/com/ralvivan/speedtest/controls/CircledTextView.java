/*
 * Draws the normal text, then a stroked circle centred on the canvas clip bounds, in a colour that
 * starts light grey and can be changed. Every constructor stores the display density, which onDraw
 * uses to scale the stroke width and its inset.
 */
package com.ralvivan.speedtest.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircledTextView extends TextView {

    private int circleColor = Color.LTGRAY;// 圆圈颜色，默认浅灰色
    private float density = 1.0f;// 密度

    // 三个构造方法
    public CircledTextView(Context context) {
        super(context);
        this.density = this.getResources().getDisplayMetrics().density;
    }

    public CircledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.density = this.getResources().getDisplayMetrics().density;
    }

    public CircledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.density = this.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Rect clipBounds = canvas.getClipBounds();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.circleColor);
        paint.setStrokeWidth(3 * this.density);
        paint.setStyle(Paint.Style.STROKE);

        // The radius is half the longer clip side less half the stroke: 100x60 bounds at density 2
        // give a 6 px stroke and a radius of 50 - 3 = 47, so the outer edge of the stroke lands at
        // 50.
        canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(),
                Math.max(clipBounds.width(), clipBounds.height()) / 2F
                        - 3 / 2F * this.density, paint);
    }

    // 给圆圈颜色的写入提供一个公共方法
    public void setCircleColor(int color) {
        this.circleColor = color;
        this.invalidate();// 注意要刷新
    }

}
