/*
 * Draws a bitmap fitted and centred in the view, shades the area outside the crop window and lets
 * touches reshape or move that window. The window's coordinates live in the static Edge values, so
 * layoutImage, onDraw, findHandle, getCropRect and HandleType all read and write one shared
 * window. layoutImage places the window again on setImageBitmap, on setFixedAspectRatio and on
 * each size change. ACTION_DOWN picks a HandleType in findHandle, and each ACTION_MOVE passes the
 * offset-corrected touch to it.
 */
package com.kk.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.kk.cropper.cropwindow.edge.Edge;
import com.kk.cropper.cropwindow.handle.HandleType;

/**
 * A picture, fitted into the view, with a crop window over it. Dragging a corner or a side moves
 * those edges, dragging inside moves the window; with a fixed aspect ratio the window keeps it.
 * The window lives in the Edge constants, so one crop view works at a time.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    /**
     * Image area in view pixels; it is empty while there is no bitmap or no view size, which stops
     * drawing and makes getCropRect return an empty Rect.
     */
    private final Rect imageRect = new Rect();
    private boolean fixedAspectRatio;
    private float aspectRatio = 1f;
    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL; while it is null, moves are ignored.
     */
    private HandleType pressedHandle;
    /**
     * Handle point minus touch point at ACTION_DOWN, added to every move so the grabbed edge keeps
     * its distance from the finger instead of jumping under it.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Serves both as the grab distance around each edge and as the length of the drawn corner
     * marks.
     */
    private final float handleRadius;
    private final float snapRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp in pixels: at density 2, handleRadius is 48 px and snapRadius is 6 px.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        handleRadius = 24 * dp;
        snapRadius = 3 * dp;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * dp);
        borderPaint.setColor(0xffffffff);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(5 * dp);
        cornerPaint.setColor(0xffffffff);
        shadePaint.setColor(0xaa000000);
    }

    /** Shows bitmap and resets the crop window. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    /** Makes the window keep aspectRatio (width / height), or lets it change freely. */
    public void setFixedAspectRatio(boolean fixed, float aspectRatio) {
        this.fixedAspectRatio = fixed;
        this.aspectRatio = aspectRatio;
        // Laying out again also resets the window, dropping the crop made so far.
        layoutImage();
        invalidate();
    }

    /** Where the picture is drawn, in view pixels. */
    public Rect getImageRect() {
        return new Rect(imageRect);
    }

    /** The crop window in the bitmap's pixels. */
    public Rect getCropRect() {
        if (bitmap == null || imageRect.isEmpty()) {
            return new Rect();
        }
        // One factor serves both axes because layoutImage keeps the bitmap's proportions: a 2000
        // px wide bitmap shown 500 px wide gives 4, so an edge 100 px right of imageRect.left maps
        // to bitmap x 400.
        float scale = bitmap.getWidth() / (float) imageRect.width();
        Rect crop = new Rect(Math.round((Edge.LEFT.getCoordinate() - imageRect.left) * scale),
                Math.round((Edge.TOP.getCoordinate() - imageRect.top) * scale),
                Math.round((Edge.RIGHT.getCoordinate() - imageRect.left) * scale),
                Math.round((Edge.BOTTOM.getCoordinate() - imageRect.top) * scale));
        crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return crop;
    }

    /** The part of the bitmap inside the crop window. */
    public Bitmap getCroppedImage() {
        Rect crop = getCropRect();
        // Width and height are at least 1, as createBitmap rejects zero sizes.
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, Math.max(1, crop.width()), Math.max(1, crop.height()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture into the view and puts the window over it (10% in, or the largest at the ratio). */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        // The smaller ratio makes the whole bitmap fit: 1000x500 in a 400x400 view gives 0.4,
        // which is a 400x200 image at left 0 and top 100.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        imageRect.set(left, top, left + width, top + height);
        if (fixedAspectRatio) {
            // Largest window at the ratio: for that 400x200 image and ratio 1, the width is
            // min(400, 200) = 200 and the height 200, centred on the image.
            float windowWidth = Math.min(width, height * aspectRatio);
            float windowHeight = windowWidth / aspectRatio;
            Edge.LEFT.setCoordinate(imageRect.centerX() - windowWidth / 2);
            Edge.RIGHT.setCoordinate(imageRect.centerX() + windowWidth / 2);
            Edge.TOP.setCoordinate(imageRect.centerY() - windowHeight / 2);
            Edge.BOTTOM.setCoordinate(imageRect.centerY() + windowHeight / 2);
        } else {
            // The free window starts 10% in from each side, which is x 40 to 360 and y 120 to 280
            // for that image.
            Edge.LEFT.setCoordinate(left + width * 0.1f);
            Edge.RIGHT.setCoordinate(left + width * 0.9f);
            Edge.TOP.setCoordinate(top + height * 0.1f);
            Edge.BOTTOM.setCoordinate(top + height * 0.9f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // The bands above and below the window span the full image width, while the left and right
        // pieces only span t to b, so no area is shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, shadePaint);
        canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, imageRect.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
        float len = handleRadius;
        canvas.drawLine(l, t, l + len, t, cornerPaint);
        canvas.drawLine(l, t, l, t + len, cornerPaint);
        canvas.drawLine(r, t, r - len, t, cornerPaint);
        canvas.drawLine(r, t, r, t + len, cornerPaint);
        canvas.drawLine(l, b, l + len, b, cornerPaint);
        canvas.drawLine(l, b, l, b - len, cornerPaint);
        canvas.drawLine(r, b, r - len, b, cornerPaint);
        canvas.drawLine(r, b, r, b - len, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = findHandle(x, y);
                // Taking the gesture only when a handle was hit lets touches outside the window go
                // elsewhere.
                return pressedHandle != null;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == null) {
                    return false;
                }
                if (fixedAspectRatio) {
                    // Only the fixed-ratio path passes aspectRatio; both calls bound the move by
                    // imageRect and snapRadius.
                    pressedHandle.moveHandle(x + touchOffsetX, y + touchOffsetY, aspectRatio, imageRect, snapRadius);
                } else {
                    pressedHandle.moveEdges(x + touchOffsetX, y + touchOffsetY, imageRect, snapRadius);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = pressedHandle != null;
                pressedHandle = null;
                return handled;
            default:
                return false;
        }
    }

    /**
     * The handle under the touch: a corner, then a side, then the inside; null outside. Also
     * keeps the distance from the touch to the handle's point, so a drag does not make it jump.
     */
    private HandleType findHandle(float x, float y) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        HandleType handle = null;
        float hx = x;
        float hy = y;
        // Each test is a band 2 * handleRadius wide, centred on the edge line.
        boolean nearL = Math.abs(x - l) <= handleRadius;
        boolean nearR = Math.abs(x - r) <= handleRadius;
        boolean nearT = Math.abs(y - t) <= handleRadius;
        boolean nearB = Math.abs(y - b) <= handleRadius;
        // Strictly inside: a side is grabbed only along its length, and the centre only inside the
        // window.
        boolean inX = x > l && x < r;
        boolean inY = y > t && y < b;
        // The order decides overlaps: corners before sides before the centre, left before right,
        // top before bottom. In a window narrower than 2 * handleRadius, a touch near both sides
        // takes the left one.
        if (nearL && nearT) {
            handle = HandleType.TOP_LEFT;
            hx = l;
            hy = t;
        } else if (nearR && nearT) {
            handle = HandleType.TOP_RIGHT;
            hx = r;
            hy = t;
        } else if (nearL && nearB) {
            handle = HandleType.BOTTOM_LEFT;
            hx = l;
            hy = b;
        } else if (nearR && nearB) {
            handle = HandleType.BOTTOM_RIGHT;
            hx = r;
            hy = b;
        } else if (nearL && inY) {
            handle = HandleType.LEFT;
            hx = l;
        } else if (nearR && inY) {
            handle = HandleType.RIGHT;
            hx = r;
        } else if (nearT && inX) {
            handle = HandleType.TOP;
            hy = t;
        } else if (nearB && inX) {
            handle = HandleType.BOTTOM;
            hy = b;
        } else if (inX && inY) {
            // The centre handle's point is the window's middle, so a drag moves the window without
            // re-centring it on the finger.
            handle = HandleType.CENTER;
            hx = (l + r) / 2;
            hy = (t + b) / 2;
        }
        // With no handle, hx and hy still equal the touch, so both offsets are 0.
        touchOffsetX = hx - x;
        touchOffsetY = hy - y;
        return handle;
    }
}
