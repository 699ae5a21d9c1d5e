package com.kk.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.kk.cropper.cropwindow.edge.Edge;

/**
 * Drags the whole window. It passes no edges, so the base pair holds two nulls, which is why
 * moveEdges is overridden.
 */
final class CenterHandler extends HandleBase {

    CenterHandler() {
        super(null, null);
    }

    /**
     * Move all edges together in the direction specified.
     */
    @Override
    final void moveEdges(float xImg, float yImg, Rect imgRect, float snapRadius) {

        // Get the current coordinates.
        final float currentCenterX = (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2;
        final float currentCenterY = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;

        // Calculate the movement required to get to the new coordinates.
        final float offsetX = xImg - currentCenterX;
        final float offsetY = yImg - currentCenterY;

        // Offset the edges.
        Edge.LEFT.offset(offsetX);
        Edge.TOP.offset(offsetY);
        Edge.RIGHT.offset(offsetX);
        Edge.BOTTOM.offset(offsetY);

        // Check if the left bound occurred.
        if (Edge.LEFT.isOutsideMargin(imgRect, snapRadius)) {

            // Snap the left bound out.
            final float adjustment = Edge.LEFT.snapToRect(imgRect);

            // Set right edge such that the width of the crop window is
            // unchanged.
            Edge.RIGHT.offset(adjustment);
        }
        // Check if the right bound occurred.
        else if (Edge.RIGHT.isOutsideMargin(imgRect, snapRadius)) {

            // Snap the right bound out.
            final float adjustment = Edge.RIGHT.snapToRect(imgRect);

            // Set left edge such that the width of the crop window is
            // unchanged.
            Edge.LEFT.offset(adjustment);
        }

        // Check if the top bound occurred.
        if (Edge.TOP.isOutsideMargin(imgRect, snapRadius)) {

            // Snap the top bound out.
            final float adjustment = Edge.TOP.snapToRect(imgRect);

            // Set bottom edge such that the height of the crop window is
            // unchanged.
            Edge.BOTTOM.offset(adjustment);
        }
        // Check if the bottom bound occurred.
        else if (Edge.BOTTOM.isOutsideMargin(imgRect, snapRadius)) {

            // Snap the bottom bound out.
            final float adjustment = Edge.BOTTOM.snapToRect(imgRect);

            // Set top edge such that the height of the crop window is
            // unchanged.
            Edge.TOP.offset(adjustment);
        }
    }

    /**
     * Move the entire crop window only within the bounds without changing its
     * shape.
     */
    @Override
    final void moveHandle(float xImg, float yImg, float targetAspectRatio, Rect imageRect, float snapRadius) {
        // targetAspectRatio is not needed, since the window's shape never changes here.
        moveEdges(xImg, yImg, imageRect, snapRadius);
    }
}
