/*
 * Moves the top or bottom edge to the touch point, then widens or narrows the window equally on
 * both sides so that width equals height times the target ratio. If LEFT or RIGHT then lies
 * outside the image margin, that side is snapped back, the opposite side moves the other way, and
 * the dragged edge is recomputed from the ratio, unless isNewRectangleOutOfBounds rejects the
 * change.
 */
package com.kk.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.kk.cropper.cropwindow.edge.Edge;

final class HorizontalEdgeHandler extends HandleBase {

    private Edge edge;

    HorizontalEdgeHandler(Edge edge) {
        super(edge, null);
        this.edge = edge;
    }

    /**
     * Move the horizontal Edge to the specified y-coordinate, maintaining fixed
     * aspect ratio if needed.
     */
    @Override
    final void moveHandle(float xImg,
                          float yImg,
                          float targetAspectRatio,
                          Rect imageRect,
                          float snapRadius) {

        this.edge.adjustCoordinate(xImg, yImg, imageRect, snapRadius, targetAspectRatio);

        // This is half the width shortfall: height 100, ratio 2 and width 150 give (200 - 150) / 2
        // = 25, so LEFT and RIGHT each move out 25, for a width of 200; a negative offset narrows
        // the window instead.
        final float offset = ((Edge.BOTTOM.getCoordinate()
                - Edge.TOP.getCoordinate()) * targetAspectRatio
                - (Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()))
                / 2;

        Edge.LEFT.setCoordinate(Edge.LEFT.getCoordinate() - offset);
        Edge.RIGHT.setCoordinate(Edge.RIGHT.getCoordinate() + offset);

        // now repair if new edge is 'out of bounds'
        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
            if (!edge.isNewRectangleOutOfBounds(Edge.LEFT, imageRect, targetAspectRatio)) {
                float adjustment = Edge.LEFT.snapToRect(imageRect);
                Edge.RIGHT.offset(-adjustment);
                edge.adjustToAspectRatio(targetAspectRatio);
            }
        }
        if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
            if (!edge.isNewRectangleOutOfBounds(Edge.RIGHT, imageRect, targetAspectRatio)) {
                float adjustment = Edge.RIGHT.snapToRect(imageRect);
                Edge.LEFT.offset(-adjustment);
                edge.adjustToAspectRatio(targetAspectRatio);
            }
        }
    }
}
