package com.pelvozo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

/**
 * The picture of the dragged item that follows the finger, a child of the DragLayer placed by
 * translation. When picked up it grows a little and lifts by dragViewOffsetY.
 */
public class DragView extends View {

    private static final int PICK_UP_DURATION = 150;

    private final DragLayer dragLayer;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** The point of the bitmap under the finger. */
    private final int registrationX;
    private final int registrationY;
    private final Rect bounds;
    private final ValueAnimator pickUpAnim;
    /** The lift of the pick-up animation, added to the finger position. */
    private float liftY;
    private int touchX;
    private int touchY;
    private boolean hasDrawn;
    /** Set once a drop animation has taken the view over: the pick-up animation no longer runs. */
    private boolean pickUpStopped;

    /**
     * The bitmap is copied, so the caller may recycle it once the drag has started.
     */
    public DragView(Context context, DragLayer dragLayer, Bitmap b, int registrationX,
            int registrationY, final float initialScale) {
        super(context);
        this.dragLayer = dragLayer;
        this.bitmap = b.copy(Bitmap.Config.ARGB_8888, false);
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final float lift = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
        // Grows by the lift on each side: a 96 px icon with an 8 px lift ends at 112 / 96.
        final float finalScale = (bitmap.getWidth() + 2 * lift) / bitmap.getWidth();
        setScaleX(initialScale);
        setScaleY(initialScale);
        pickUpAnim = ValueAnimator.ofFloat(0f, 1f);
        pickUpAnim.setDuration(PICK_UP_DURATION);
        pickUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getParent() == null) {
                    animation.cancel();
                    return;
                }
                float value = (Float) animation.getAnimatedValue();
                float scale = initialScale + value * (finalScale - initialScale);
                setScaleX(scale);
                setScaleY(scale);
                liftY = -lift * value;
                move(touchX, touchY);
            }
        });

        // Measured now, because callers read the size before the first layout.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        hasDrawn = true;
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }

    /** The area of the picture, in its own coordinates. */
    public Rect getBounds() {
        return bounds;
    }

    /** A drop animates the view back into place only once it has been drawn. */
    public boolean shouldAnimateReturn() {
        return hasDrawn;
    }

    /** Tints the picture with the color (a drop target's hover color); 0 removes the tint. */
    public void setColor(int color) {
        paint.setColorFilter(color != 0
                ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null);
        invalidate();
    }

    /** Adds the view to the DragLayer under the finger and starts the pick-up animation. */
    public void show(int touchX, int touchY) {
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        lp.customPosition = true;
        dragLayer.addView(this, lp);
        move(touchX, touchY);
        // Started on the next frame, after the work of the drag start.
        post(new Runnable() {
            @Override
            public void run() {
                if (!pickUpStopped) {
                    pickUpAnim.start();
                }
            }
        });
    }

    /** Puts the registration point under the finger, in DragLayer coordinates. */
    public void move(int touchX, int touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        setTranslationX(touchX - registrationX);
        setTranslationY(touchY - registrationY + liftY);
    }

    /** Stops the pick-up animation, before a drop animation takes the view over. */
    public void cancelAnimation() {
        pickUpStopped = true;
        if (pickUpAnim.isRunning()) {
            pickUpAnim.cancel();
        }
    }

    /** Takes the view out of the DragLayer. */
    public void remove() {
        cancelAnimation();
        if (getParent() != null) {
            dragLayer.removeView(this);
        }
    }
}
