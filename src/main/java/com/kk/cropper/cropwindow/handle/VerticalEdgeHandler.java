/*
 * Moves the left or right edge to the touch point, then grows or shrinks the window equally above
 * and below so that height equals width divided by the target ratio. If TOP or BOTTOM then lies
 * outside the image margin, that side is snapped back, the opposite side shifts the other way, and
 * the dragged edge is recomputed from the ratio, unless isNewRectangleOutOfBounds rejects the
 * change.
 */
package com.kk.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.kk.cropper.cropwindow.edge.Edge;

final class VerticalEdgeHandler extends HandleBase {

    private Edge edge;

    VerticalEdgeHandler(Edge edge) {
        super(null, edge);
        this.edge = edge;
    }

    /**
     * Move the vertical Edge to the specified x-coordinate, maintaining fixed
     * aspect ratio if needed.
     */
    @Override
    final void moveHandle(float xImg,
                          float yImg,
                          float targetAspectRatio,
                          Rect imageRect,
                          float snapRadius) {

        this.edge.adjustCoordinate(xImg, yImg, imageRect, snapRadius, targetAspectRatio);

        // This is half the height shortfall: width 300, ratio 1.5 and height 160 give (200 - 160)
        // / 2 = 20, so TOP rises 20 and BOTTOM drops 20, for a height of 200.
        final float offset = ((Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate())
                / targetAspectRatio - (Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate()))
                / 2;
        Edge.TOP.setCoordinate(Edge.TOP.getCoordinate() - offset);
        Edge.BOTTOM.setCoordinate(Edge.BOTTOM.getCoordinate() + offset);

        // now repair if new edge is 'out of bounds'
        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius)) {
            if (!edge.isNewRectangleOutOfBounds(Edge.TOP, imageRect, targetAspectRatio)) {
                float adjustment = Edge.TOP.snapToRect(imageRect);
                Edge.BOTTOM.offset(-adjustment);
                edge.adjustToAspectRatio(targetAspectRatio);
            }
        }
        if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
            if (!edge.isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect, targetAspectRatio)) {
                float adjustment = Edge.BOTTOM.snapToRect(imageRect);
                Edge.TOP.offset(-adjustment);
                edge.adjustToAspectRatio(targetAspectRatio);
            }
        }
    }

}
