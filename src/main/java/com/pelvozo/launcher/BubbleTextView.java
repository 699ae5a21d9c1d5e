package com.pelvozo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An app or shortcut icon with its label below: the icon is the top compound drawable, the tag is
 * the item info shown. A highlighted icon gets a marker at the icon's top right corner.
 */
public class BubbleTextView extends TextView {

    private int iconSize;
    private boolean highlighted;
    private Drawable highlightMarker;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iconSize = getDefaultIconSize();
        markerPaint.setColor(0xFFE53935);
    }

    private int getDefaultIconSize() {
        return getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    /** Shows an app of the all-apps list. */
    public void applyFromAppInfo(AppInfo info) {
        if (info.iconBitmap != null) {
            setIcon(info.iconBitmap);
        } else {
            setIconDrawable(info.icon);
        }
        setText(info.title);
        setTag(info);
    }

    /** Same as applyFromAppInfo. */
    public void bindApp(AppInfo info) {
        applyFromAppInfo(info);
    }

    /** Shows a shortcut; its icon comes from the icon cache when it has none (cache may be null). */
    public void applyFromItemInfo(ComponentItemInfo info, IconCache iconCache) {
        setIcon(info.getIcon(iconCache));
        setText(info.title);
        setTag(info);
    }

    public void setIconAndTitle(Bitmap icon, String title) {
        setIcon(icon);
        setText(title);
    }

    /**
     * Shows a changed icon and title; a null icon or title leaves that part as it is. The title
     * also goes into the item info of the tag.
     */
    public void updateIconAndTitle(Bitmap icon, String title) {
        if (icon != null) {
            setIcon(icon);
        }
        if (title != null) {
            setText(title);
            if (getTag() instanceof ItemInfo) {
                ((ItemInfo) getTag()).title = title;
            }
        }
    }

    private void setIcon(Bitmap icon) {
        setIconDrawable(icon != null ? new BitmapDrawable(getResources(), icon) : null);
    }

    private void setIconDrawable(Drawable icon) {
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawables(null, icon, null, null);
    }

    /** Hides the icon, keeping its room, or shows it again. */
    public void setIconVisible(boolean visible) {
        Drawable icon = getCompoundDrawables()[1];
        if (icon != null) {
            icon.mutate().setAlpha(visible ? 255 : 0);
            invalidate();
        }
    }

    /** Sets the icon's edge in pixels; 0 or less means the default size (app_icon_size). */
    public void setIconSize(int size) {
        iconSize = size > 0 ? size : getDefaultIconSize();
        Drawable icon = getCompoundDrawables()[1];
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
            setCompoundDrawables(null, icon, null, null);
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /** Shows or hides the marker; a null marker draws a small red dot. */
    public void setHighlighted(boolean highlighted, Drawable marker) {
        this.highlighted = highlighted;
        highlightMarker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable icon = getCompoundDrawables()[1];
        if (!highlighted || icon == null) {
            return;
        }
        // The icon is centred horizontally below the top padding.
        int iconWidth = icon.getBounds().width();
        int iconRight = getScrollX() + (getWidth() + iconWidth) / 2;
        int iconTop = getScrollY() + getPaddingTop();
        if (highlightMarker != null) {
            int w = highlightMarker.getIntrinsicWidth() > 0 ? highlightMarker.getIntrinsicWidth() : iconWidth / 3;
            int h = highlightMarker.getIntrinsicHeight() > 0 ? highlightMarker.getIntrinsicHeight() : iconWidth / 3;
            highlightMarker.setBounds(iconRight - w * 2 / 3, iconTop - h / 3, iconRight + w / 3, iconTop + h * 2 / 3);
            highlightMarker.draw(canvas);
        } else {
            float radius = Math.max(3f, iconWidth / 10f);
            canvas.drawCircle(iconRight - radius, iconTop + radius, radius, markerPaint);
        }
    }
}
