package com.pelvozo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * Gives an image view a highlighted ("holographic") copy of its bitmap for the pressed and
 * focused states. It does this once per view, until invalidatePressedFocusedStates.
 */
public class HolographicHelper {

    private static final int HOLO_COLOR = 0x9933B5E5;

    private final Context context;
    private final WeakHashMap<ImageView, Boolean> generated = new WeakHashMap<ImageView, Boolean>();

    public HolographicHelper(Context context) {
        this.context = context;
    }

    /** Puts the view's bitmap into a state list with its highlighted copy; a null view is skipped. */
    public void generatePressedFocusedStates(ImageView v) {
        if (v == null || generated.containsKey(v)) {
            return;
        }
        Drawable drawable = v.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return;
        }
        generated.put(v, Boolean.TRUE);
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Bitmap holo = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(holo);
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(HOLO_COLOR, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint);
        BitmapDrawable highlighted = new BitmapDrawable(context.getResources(), holo);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, highlighted);
        states.addState(new int[] { android.R.attr.state_focused }, highlighted);
        states.addState(new int[0], drawable);
        v.setImageDrawable(states);
    }

    /** Lets the next generatePressedFocusedStates build the states again. */
    public void invalidatePressedFocusedStates(ImageView v) {
        if (v == null) {
            return;
        }
        generated.remove(v);
        v.invalidate();
    }
}
