package com.kk.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.kk.cropper.cropwindow.edge.Edge;
import com.kk.cropper.cropwindow.edge.EdgePair;

/**
 * Corner handle. HandleType always passes TOP or BOTTOM first and LEFT or RIGHT second, which is
 * the order orderEdges expects.
 */
final class CornerHandler extends HandleBase {

    CornerHandler(Edge edge1, Edge edge2) {
        super(edge1, edge2);
    }

    /**
     * Move the Corner such that it is at the specified (x,y) coordinate,
     * maintaining fixed aspect ratio if needed.
     */
    @Override
    final void moveHandle(float xImg, float
            yImg, float targetAspectRatio, Rect imageRect, float snapRadius) {
        // In this context,
        // - Edge "a" is the Edge whose position was most affected by the
        //   touch.
        // - Edge "b" is the Edge whose position was least affected by the
        //   touch.

        final EdgePair pair = orderEdges(xImg, yImg, targetAspectRatio);

        Edge a = pair.primary;
        Edge b = pair.secondary;

        // Adjust Edge "a" to the touch coordinates, then use it to set the
        // position of "b".
        a.adjustCoordinate(xImg, yImg, imageRect, snapRadius, targetAspectRatio);
        // Order matters here. "b" is derived from the new position of "a". If "b" is then snapped,
        // "a" is derived again from it, so both edges keep the ratio.
        b.adjustToAspectRatio(targetAspectRatio);

        // Make sure "b" is in bounds. If it isn't, reduce accordingly.
        if (b.isOutsideMargin(imageRect, snapRadius)) {

            // Snap the position to the bounds.
            b.snapToRect(imageRect);

            // Because "b" was reduced, "a" needs to be re-adjusted accordingly.
            a.adjustToAspectRatio(targetAspectRatio);
        }
    }

}
