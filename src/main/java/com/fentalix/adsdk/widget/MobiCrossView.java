/*
 * Draws a close glyph shaped like an X. Each draw sets the paint from the stored stroke color and
 * size, then rotates the canvas 45 degrees about the centre of the square. It then draws one
 * horizontal and one vertical line, which show as an X. The size comes from the default or from
 * setCloseSize, and it scales line length and stroke width together.
 */
package com.fentalix.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MobiCrossView extends View {

    private static final int defaultStrokeColor = 0xff000000;
    private static final int defaultFillColor = 0x88000000;
    private static final int defaultCloseSize = 60;

    int mStrokeColor, mFillColor, mCloseSize;

    Paint paint;

    public MobiCrossView(Context context) {
        this(context, null);
    }

    public MobiCrossView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobiCrossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initPaint();
    }

    private void init() {
        mStrokeColor = defaultStrokeColor;
        mFillColor = defaultFillColor;
        mCloseSize = defaultCloseSize;
    }

    public void setCloseSize(int size) {
        mCloseSize = size;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        paint.setColor(mStrokeColor);
        // Stroke width is the size divided by 32 and truncated, so the default 60 gives 1 and 90
        // gives 2. Any size below 32 gives 0, which Paint draws as a hairline.
        paint.setStrokeWidth(mCloseSize >> 5);
        int cx = mCloseSize >> 1;
        canvas.rotate(45.0f, cx, cx);
        // Each arm spans the middle half of the square: for 60, cx is 30 and offset is 15, so each
        // line runs from 15 to 45.
        int offset = cx >> 1;
        canvas.drawLine(offset, cx, mCloseSize - offset, cx, paint);
        canvas.drawLine(cx, offset, cx, mCloseSize - offset, paint);
    }
}
