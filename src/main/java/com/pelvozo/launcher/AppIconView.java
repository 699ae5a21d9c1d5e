package com.pelvozo.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An app's icon over its title, one line, centred: the cells of the hidden-apps grid
 * (SimpleHideCellLayout), which set the icon, title and listeners.
 */
public class AppIconView extends TextView {

    public AppIconView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setFocusable(true);
    }
}
