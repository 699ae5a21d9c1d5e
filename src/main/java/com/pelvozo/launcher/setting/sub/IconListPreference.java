package com.pelvozo.launcher.setting.sub;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose summary is the chosen entry, also when the value is set from code
 * (setSelectedValue, setEffectName).
 */
public class IconListPreference extends ListPreference {

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconListPreference(Context context) {
        super(context);
    }

    /** Stores value as the chosen one and shows its entry as the summary. */
    public void setSelectedValue(String value) {
        setValue(value);
        setSummary(getEntry());
    }

    /** The folder effect list: selects the effect named ("Zoom", "Circle"...). */
    public void setEffectName(String effect) {
        setSelectedValue(effect);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        return entry != null ? entry : super.getSummary();
    }
}
