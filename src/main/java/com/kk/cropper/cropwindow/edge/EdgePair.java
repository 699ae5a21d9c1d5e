package com.kk.cropper.cropwindow.edge;

/**
 * The two edges a handle moves: the primary one follows the touch, the secondary one follows
 * from it. Either may be null (a side handle moves one edge).
 */
public class EdgePair {

    public Edge primary;
    public Edge secondary;

    public EdgePair(Edge primary, Edge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
