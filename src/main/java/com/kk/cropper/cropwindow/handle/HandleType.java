/*
 * Maps each of the nine crop-window touch targets to one handler built with the enum, so every
 * drag on a constant reuses the same handler and its edge pair. Both public methods only delegate:
 * moveHandle keeps a target aspect ratio, and moveEdges moves edges without one.
 */
package com.kk.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.kk.cropper.cropwindow.edge.Edge;

public enum HandleType {
    /**
     * Corner handlers take the horizontal edge first and the vertical edge second, which is the
     * order HandleBase.orderEdges checks against.
     */
    TOP_LEFT(new CornerHandler(Edge.TOP, Edge.LEFT)),
    TOP_RIGHT(new CornerHandler(Edge.TOP, Edge.RIGHT)),
    BOTTOM_LEFT(new CornerHandler(Edge.BOTTOM, Edge.LEFT)),
    BOTTOM_RIGHT(new CornerHandler(Edge.BOTTOM, Edge.RIGHT)),
    LEFT(new VerticalEdgeHandler(Edge.LEFT)),
    TOP(new HorizontalEdgeHandler(Edge.TOP)),
    RIGHT(new VerticalEdgeHandler(Edge.RIGHT)),
    BOTTOM(new HorizontalEdgeHandler(Edge.BOTTOM)),
    CENTER(new CenterHandler());

    // API =====================================================================

    HandleType(HandleBase handle) {
        handler = handle;
    }


    public final void moveEdges(float toX, float toY, Rect bounds, float snapRadius) {

        handler.moveEdges(toX, toY, bounds, snapRadius);
    }

    public final void moveHandle(float x, float y, float targetAspectRatio, Rect bounds, float snapRadius) {

        handler.moveHandle(x, y, targetAspectRatio, bounds, snapRadius);
    }

    // Private Variables =======================================================

    private HandleBase handler;
}
