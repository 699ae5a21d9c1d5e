// Stand-in for the circular-reveal library com.reveal (RevealFrameLayout): a
// FrameLayout that clips the child holding the reveal target to a circle while a
// reveal runs.
package com.reveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private View target;
    private float centerX;
    private float centerY;
    private float radius;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clips target (a descendant) to a circle of the given centre (in target's coordinates) and radius. */
    public void setRevealClip(View target, float centerX, float centerY, float radius) {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        invalidate();
    }

    public void clearRevealClip() {
        target = null;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (target == null || !contains(child, target)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Offset of the target inside this layout.
        float x = 0;
        float y = 0;
        View v = target;
        while (v != this) {
            x += v.getLeft() + v.getTranslationX();
            y += v.getTop() + v.getTranslationY();
            ViewParent parent = v.getParent();
            if (!(parent instanceof View)) {
                return super.drawChild(canvas, child, drawingTime);
            }
            v = (View) parent;
            if (v != this) {
                x -= v.getScrollX();
                y -= v.getScrollY();
            }
        }
        int save = canvas.save();
        clipPath.reset();
        clipPath.addCircle(x + centerX, y + centerY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }

    /** Whether view is child or one of its descendants. */
    private static boolean contains(View child, View view) {
        View v = view;
        while (v != null) {
            if (v == child) {
                return true;
            }
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return false;
    }
}
