// Stand-in for the AOSP colour picker library com.android.colorpicker
// (ColorPickerPreference): a preference that persists an int colour, shows it as a
// swatch and lets the user pick another in the b dialog.
package com.android.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ColorPickerPreference extends Preference {

    private int color = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            color = getPersistedInt(color);
        } else {
            color = defaultValue instanceof Integer ? (Integer) defaultValue : color;
            persistInt(color);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) frame;
            int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
            group.removeAllViews();
            ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), color, false, null);
            swatch.setClickable(false);
            group.addView(swatch, new ViewGroup.LayoutParams(size, size));
            group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        b dialog = new b(getContext(), color, false, 0);
        dialog.a(new b.a() {
            @Override
            public void a(int picked) {
                if (callChangeListener(picked)) {
                    color = picked;
                    persistInt(picked);
                    notifyChanged();
                }
            }
        });
        dialog.show();
    }
}
