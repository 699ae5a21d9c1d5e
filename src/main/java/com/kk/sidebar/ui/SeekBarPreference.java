package com.kk.sidebar.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference row with a seek bar from 0 to android:max (100 when not given). When the user
 * lets go of the bar, the change listener gets the value as a String; if it accepts it, the
 * value is kept (and stored as an int when the preference persists).
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private final int max;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "max", 100) : 100;
    }

    /** Sets the bar's position without calling the change listener. */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        persistInt(this.value);
        notifyChanged();
    }

    /** Same as setValue. */
    public void setProgress(int progress) {
        setValue(progress);
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        value = restorePersistedValue ? getPersistedInt(value)
                : defaultValue instanceof Integer ? (Integer) defaultValue : value;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar bar = new SeekBar(getContext());
        bar.setId(android.R.id.progress);
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar bar = (SeekBar) view.findViewById(android.R.id.progress);
        bar.setOnSeekBarChangeListener(null);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (callChangeListener(String.valueOf(progress))) {
            value = progress;
            persistInt(progress);
        } else {
            seekBar.setProgress(value);
        }
    }
}
