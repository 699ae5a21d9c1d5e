package com.kk.cropper.cropwindow.edge;

import android.graphics.Rect;

/**
 * The four edges of the one crop window, each holding its coordinate in view pixels (x for LEFT
 * and RIGHT, y for TOP and BOTTOM). The window never gets narrower or shorter than
 * MIN_CROP_LENGTH_PX.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    public static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    /** The window's width, RIGHT minus LEFT. */
    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    /** The window's height, BOTTOM minus TOP. */
    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }

    /**
     * Moves this edge to the touch (x for LEFT and RIGHT, y for TOP and BOTTOM). Within
     * snapRadius of the image's side it snaps to that side; it stops where the window would get
     * smaller than the minimum in either direction at aspectRatio (width / height).
     */
    public void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        switch (this) {
            case LEFT:
                if (x - imageRect.left < snapRadius) {
                    coordinate = imageRect.left;
                } else {
                    float limit = Math.min(RIGHT.coordinate - MIN_CROP_LENGTH_PX,
                            RIGHT.coordinate - MIN_CROP_LENGTH_PX * aspectRatio);
                    coordinate = Math.min(x, limit);
                }
                break;
            case RIGHT:
                if (imageRect.right - x < snapRadius) {
                    coordinate = imageRect.right;
                } else {
                    float limit = Math.max(LEFT.coordinate + MIN_CROP_LENGTH_PX,
                            LEFT.coordinate + MIN_CROP_LENGTH_PX * aspectRatio);
                    coordinate = Math.max(x, limit);
                }
                break;
            case TOP:
                if (y - imageRect.top < snapRadius) {
                    coordinate = imageRect.top;
                } else {
                    float limit = Math.min(BOTTOM.coordinate - MIN_CROP_LENGTH_PX,
                            BOTTOM.coordinate - MIN_CROP_LENGTH_PX / aspectRatio);
                    coordinate = Math.min(y, limit);
                }
                break;
            case BOTTOM:
                if (imageRect.bottom - y < snapRadius) {
                    coordinate = imageRect.bottom;
                } else {
                    float limit = Math.max(TOP.coordinate + MIN_CROP_LENGTH_PX,
                            TOP.coordinate + MIN_CROP_LENGTH_PX / aspectRatio);
                    coordinate = Math.max(y, limit);
                }
                break;
        }
    }

    /** Recomputes this edge from the other three so the window has aspectRatio (width / height). */
    public void adjustToAspectRatio(float aspectRatio) {
        coordinate = fromAspectRatio(LEFT.coordinate, TOP.coordinate, RIGHT.coordinate, BOTTOM.coordinate,
                aspectRatio);
    }

    /** Whether this edge lies closer than margin to the matching side of rect, or beyond it. */
    public boolean isOutsideMargin(Rect rect, float margin) {
        switch (this) {
            case LEFT:
                return coordinate - rect.left < margin;
            case TOP:
                return coordinate - rect.top < margin;
            case RIGHT:
                return rect.right - coordinate < margin;
            default:
                return rect.bottom - coordinate < margin;
        }
    }

    /** Moves this edge onto the matching side of the image and returns new minus old. */
    public float snapToRect(Rect imageRect) {
        float old = coordinate;
        coordinate = side(imageRect);
        return coordinate - old;
    }

    /**
     * Whether snapping edge to the image, moving its opposite edge by the same amount back and
     * recomputing this edge at aspectRatio would put any edge outside the image.
     */
    public boolean isNewRectangleOutOfBounds(Edge edge, Rect imageRect, float aspectRatio) {
        float[] c = {LEFT.coordinate, TOP.coordinate, RIGHT.coordinate, BOTTOM.coordinate};
        float offset = edge.side(imageRect) - c[edge.ordinal()];
        c[edge.ordinal()] += offset;
        c[(edge.ordinal() + 2) % 4] -= offset;
        c[ordinal()] = fromAspectRatio(c[0], c[1], c[2], c[3], aspectRatio);
        return c[0] < imageRect.left || c[1] < imageRect.top || c[2] > imageRect.right || c[3] > imageRect.bottom;
    }

    private float side(Rect rect) {
        switch (this) {
            case LEFT:
                return rect.left;
            case TOP:
                return rect.top;
            case RIGHT:
                return rect.right;
            default:
                return rect.bottom;
        }
    }

    private float fromAspectRatio(float left, float top, float right, float bottom, float aspectRatio) {
        switch (this) {
            case LEFT:
                return right - aspectRatio * (bottom - top);
            case TOP:
                return bottom - (right - left) / aspectRatio;
            case RIGHT:
                return left + aspectRatio * (bottom - top);
            default:
                return top + (right - left) / aspectRatio;
        }
    }
}
