package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

/**
 * A layer of the map view, drawn in order on the unrotated map frame.
 */
public abstract class Overlay {
    public abstract void draw(Canvas canvas, Frame frame);
}
