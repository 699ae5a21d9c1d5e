package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An app of the drawer and of the edit-mode apps pages: its icon over its title, the AppInfo as
 * its tag. While pressed it shows dimmed and tells its listener it is the selected icon; the
 * listener clears the icon selected before.
 */
public class PagedViewIcon extends TextView {

    /** Hears which icon was pressed last. */
    public interface Listener {
        void setSelectedIcon(PagedViewIcon icon);
    }

    private static final float PRESS_ALPHA = 0.4f;

    private Listener listener;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the app: icon, title and the AppInfo as tag. */
    public void applyFromAppInfo(AppInfo info, Listener listener) {
        this.listener = listener;
        setCompoundDrawablesWithIntrinsicBounds(null, new AppIconDrawable(info.iconBitmap), null, null);
        setText(info.title);
        setTag(info);
    }

    /** The same as applyFromAppInfo. */
    public void bindAppInfo(AppInfo info, Listener listener) {
        applyFromAppInfo(info, listener);
    }

    /** Shows the icon undimmed again. */
    public void clearSelection() {
        setAlpha(1f);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setAlpha(PRESS_ALPHA);
            if (listener != null) {
                listener.setSelectedIcon(this);
            }
        }
    }
}
