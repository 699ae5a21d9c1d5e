/*
 * Draws a single anti-aliased circular outline whose color and stroke width come from styled
 * attributes, with red and 5 px as the defaults.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SearchRingView extends View {
    private Paint paint = new Paint();
    private int color;
    private float strokeWidth;

    public SearchRingView(Context context) {
        this(context, null);
    }

    public SearchRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray appFilterProps = context.obtainStyledAttributes(attrs,
                ListItemStyleables.ItemViewAttrs.SearchRingView);
        color = appFilterProps.getColor(0, Color.RED);
        strokeWidth = appFilterProps.getDimension(3,5);
        appFilterProps.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates come from the width, so the ring sits in the top-left square
        // whose side is the width. The radius subtracts half the stroke so the outer edge of the
        // line meets the view edge: width 100 and stroke 10 give centre (50, 50) and radius 45.
        int x = getWidth() / 2;
        int y = getWidth() / 2;
        int radius = (int) (x - strokeWidth / 2);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(x, y, radius, paint);
    }
}
