/*
 * Draws a text tab that marks its selected state in two ways: setSelected switches the typeface,
 * and onDraw paints a bar along the bottom edge.
 */
package com.pelvozo.launcher.theme.store;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A label of the store's page strip. The selected one is bold and underlined.
 */
public class ThemeTabItem extends TextView {

    private final int position;
    private final Paint indicatorPaint = new Paint();
    private final float indicatorHeight;

    public ThemeTabItem(Context context, int position, String text) {
        super(context);
        this.position = position;
        setText(text);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        // Padding is four times the bar height, so with a 3dp bar it is 12dp on every side; at
        // density 2 that is 6 and 24 pixels.
        int padding = (int) (indicatorHeight * 4);
        setPadding(padding, padding, padding, padding);
        indicatorPaint.setColor(0xff33b5e5);
    }

    /** The tab's index in the strip. */
    public int getPosition() {
        return position;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Invalidating makes onDraw run again, so the bar appears or disappears with the state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The bar spans the full width and covers the bottom indicatorHeight pixels, drawn
            // over the padding after the text.
            canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicatorPaint);
        }
    }
}
