/*
 * Draws two polylines across equal columns, one column per day. onDraw finds the lowest and
 * highest values over the days with data, then drawLine maps each value linearly between top and
 * bottom bands that leave room for labels. The setters copy or normalise their input and
 * invalidate, so changes show on the next draw. A day with no data breaks both lines.
 */
package com.obbenex.yahoo.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Line chart of the forecast's daily highs (upper line) and lows (lower line), one column per
 * day, each point labelled with its temperature and unit. Days whose high and low are both 0 are
 * not drawn (unset).
 */
public class LineChartView extends View {

    private static final int HIGH_COLOR = 0xFFFFB74D;
    private static final int LOW_COLOR = 0xFF81D4FA;

    private int[] highs = new int[0];
    private int[] lows = new int[0];
    private String unit = "";
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(12));
    }

    /** The unit written after each temperature, e.g. "°C". */
    public void setUnit(String unit) {
        // Null becomes empty, so the label concatenation never prints the word null.
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    /** The days' highs and lows, in day order (the same length). */
    public void setTemperatures(int[] highs, int[] lows) {
        // Copies, so later edits to the caller's arrays do not change the chart.
        this.highs = highs.clone();
        this.lows = lows.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Arrays of unequal length are cut to the shorter one.
        int days = Math.min(highs.length, lows.length);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < days; i++) {
            if (isSet(i)) {
                min = Math.min(min, Math.min(highs[i], lows[i]));
                max = Math.max(max, Math.max(highs[i], lows[i]));
            }
        }
        // When no day is set, min stays above max and nothing is drawn.
        if (min > max) {
            return;
        }
        // Room for one label line plus 4dp is kept above the top point and below the bottom point.
        float label = textPaint.getTextSize() + dp(4);
        float top = getPaddingTop() + label;
        float bottom = getHeight() - getPaddingBottom() - label;
        float column = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) days;
        // Kept at least 1, so equal values do not divide by zero; every point then sits on the
        // bottom edge.
        float range = Math.max(1, max - min);
        // High labels sit 6dp above their points, low labels one label height below theirs.
        drawLine(canvas, highs, HIGH_COLOR, -dp(6), column, top, bottom, min, range);
        drawLine(canvas, lows, LOW_COLOR, label, column, top, bottom, min, range);
    }

    private void drawLine(Canvas canvas, int[] values, int color, float labelOffset, float column,
            float top, float bottom, int min, float range) {
        linePaint.setColor(color);
        float lastX = 0;
        float lastY = 0;
        boolean hasLast = false;
        for (int i = 0; i < Math.min(highs.length, lows.length); i++) {
            if (!isSet(i)) {
                // An unset day ends the segment, so no line is drawn across the gap.
                hasLast = false;
                continue;
            }
            float x = getPaddingLeft() + column * (i + 0.5f);
            // Example: with min 10 and range 15, a value of 25 lands on top and 10 lands on
            // bottom.
            float y = bottom - (values[i] - min) / range * (bottom - top);
            if (hasLast) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            // The stroke paint draws each point as a ring, not a filled dot.
            canvas.drawCircle(x, y, dp(3), linePaint);
            canvas.drawText(values[i] + unit, x, y + labelOffset, textPaint);
            lastX = x;
            lastY = y;
            hasLast = true;
        }
    }

    private boolean isSet(int day) {
        // Only a day with both values 0 counts as unset.
        return highs[day] != 0 || lows[day] != 0;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
