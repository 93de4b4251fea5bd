package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

/**
 * One drawable thing of a ListOverlay.
 */
public abstract class OverlayItem {
    /**
     * @return whether anything was drawn
     */
    public abstract boolean draw(Canvas canvas, Frame frame);
}
