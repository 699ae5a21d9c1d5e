// Stand-in for the AOSP colour picker library com.android.colorpicker
// (ColorPickerSwatch): a round colour swatch, ringed when checked, that reports clicks.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final boolean checked;
    private final OnColorSelectedListener listener;

    public ColorPickerSwatch(Context context, int color, boolean checked,
            OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.checked = checked;
        this.listener = listener;
        setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r, paint);
        // A thin grey outline keeps white swatches visible on a white background.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r - 0.5f, paint);
        // This stub marks the checked swatch by drawing a ring in black or white, whichever
        // contrasts with the colour; the AOSP swatch shows a checkmark image over its colour
        // instead.
        if (checked) {
            paint.setStrokeWidth(r / 6f);
            paint.setColor(Color.luminance(color) > 0.6f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(cx, cy, r / 2f, paint);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
