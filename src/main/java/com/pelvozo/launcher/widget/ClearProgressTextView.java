/*
 * Shows a whole-number percentage as text. setProgress(75) displays "75%", and the value is not
 * clamped, so 120 would show "120%".
 */
package com.pelvozo.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The percentage under the boost widget's gauge, e.g. "75%". */
public class ClearProgressTextView extends TextView {

    public ClearProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        setText(percent + "%");
    }
}
