package com.kk.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.kk.cropper.cropwindow.edge.Edge;
import com.kk.cropper.cropwindow.edge.EdgePair;

/**
 * Base for a crop-window handle. It keeps the one or two edges the handle moves and one EdgePair
 * that every call reuses.
 */
abstract class HandleBase {

    private Edge firstEdge;
    private Edge secondEdge;
    private EdgePair edgePair;

    HandleBase(Edge edge1, Edge edge2) {

        firstEdge = edge1;
        secondEdge = edge2;
        // orderEdges changes this same EdgePair and returns it, so a caller should not keep it
        // across calls.
        edgePair = new EdgePair(edge1, edge2);
    }

    /**
     * Moves the edges of this handle to the specified coordinates,
     * without keeping an aspect ratio.
     */
    void moveEdges(float xImg, float yImg, Rect imgRect, float snapRadius) {

        final EdgePair pair = edgePair;

        // The pair keeps whatever order the last orderEdges call set. A side handle passes null
        // for one edge, so a null edge is skipped.
        Edge a = pair.primary;
        Edge b = pair.secondary;

        if (a != null) {
            // The ratio 1 is passed because this path keeps no aspect ratio.
            a.adjustCoordinate(xImg, yImg, imgRect, snapRadius, 1);
        }

        if (b != null) {
            b.adjustCoordinate(xImg, yImg, imgRect, snapRadius, 1);
        }
    }

    /**
     * Given the coordinates of a given point, figures out which is the best
     * edge to move, then returns an edge-pair with that edge as the primary
     * edge.
     */
    final EdgePair orderEdges(final float imgX, final float imgY, final float targetAspectRatio) {

        // Use the touch point for the edges of this handle and the current
        // coordinates for the others.
        final float a_left = secondEdge == Edge.LEFT ? imgX : Edge.LEFT.getCoordinate();
        final float a_top = firstEdge == Edge.TOP ? imgY : Edge.TOP.getCoordinate();
        final float rTx = secondEdge != Edge.RIGHT ? Edge.RIGHT.getCoordinate() : imgX;
        final float bTy = firstEdge != Edge.BOTTOM ? Edge.BOTTOM.getCoordinate() : imgY;
        // The handle's own edges take the touch point. Example: left 0, top 0, touch at (200, 100)
        // for a bottom-right corner gives a ratio of 200 / 100 = 2.
        final float a_aspectRatio = (rTx - a_left) / (bTy - a_top);

        final EdgePair edgePair = this.edgePair;

        // If the window would be wider than the target, the second edge (LEFT or RIGHT for
        // corners) leads and the first follows from it.
        if (a_aspectRatio > targetAspectRatio) {
            // Edge pair: second Edge, first Edge
            edgePair.primary = secondEdge;
            edgePair.secondary = firstEdge;

        } else {
            // Edge pair: first Edge, second Edge
            edgePair.primary = firstEdge;
            edgePair.secondary = secondEdge;
        }
        return edgePair;
    }

    /**
     * Adjust the crop window such that the coordinates given are selected.
     *
     * @param xImg                  The x-coordinate of the touch point in the image
     * @param yImg                  The y-coordinate of the touch point in the image
     * @param targetAspectRatio     The aspect ratio to maintain
     * @param imageRect             The image rectangle within which
     *                              cropping occurs
     * @param snapRadius            The distance within which an edge snaps
     *                              to the image bounds
     */
    abstract void moveHandle(float xImg,
                             float yImg,
                             float targetAspectRatio,
                             Rect imageRect,
                             float snapRadius);
}
