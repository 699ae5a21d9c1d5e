package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Forwards its pressed and hovered state to another view of the parent,
 * found by the resource id given in the layout attributes.
 */
public class DrawableStateProxyView extends LinearLayout {

    /**
     * ID of the view that receives the proxied drawable state.
     */
    private int targetViewId;

    /**
     * Target view for drawable state proxying, looked up lazily in the parent.
     */
    private View targetView;

    public DrawableStateProxyView(final Context context) {
        this(context, null);
    }

    public DrawableStateProxyView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableStateProxyView(final Context context, final AttributeSet attrs,
                                  final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attr = context.obtainStyledAttributes(attrs,
                ListItemStyleables.ItemViewAttrs.drawableStateProxyView, defStyle, 0);
        // Holds -1 when the attribute is missing.
        targetViewId = attr.getResourceId(0, -1);
        attr.recycle();

        // The view is not focusable, so focus goes to other views.
        setFocusable(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The parent is unknown during construction, so the lookup waits for the first state
        // change. A found view is cached, and a missing one is looked up again each time.
        if (targetView == null) {
            // Throws if the parent is not a View.
            final View parent = (View)getParent();
            if (parent != null) {
                targetView = parent.findViewById(targetViewId);
            }
        }

        if (targetView != null) {
            targetView.setPressed(isPressed());
            targetView.setHovered(isHovered());
        }
    }

    @Override
    public boolean onHoverEvent(final MotionEvent event) {
        // hover events are never consumed here
        return false;
    }
}
