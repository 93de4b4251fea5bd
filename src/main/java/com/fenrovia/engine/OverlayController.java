package com.fenrovia.engine;

import android.graphics.Matrix;

import com.fenrovia.engine.overlay.ScreenDensity;

/**
 * The transform from the frame the map layers were last laid out in to what the view now shows:
 * moves and scales posted while the view pans or pinches, reset when the layers are laid out
 * again at the current position (MapView.redrawMapItems).
 */
public class OverlayController {
    private final Matrix matrix = new Matrix();

    /**
     * A move in map pixels of the current zoom level.
     */
    public synchronized void postTranslate(float dx, float dy) {
        matrix.postTranslate(dx * ScreenDensity.density, dy * ScreenDensity.density);
    }

    /**
     * A scale about a pivot in view pixels.
     */
    public synchronized void postScale(float sx, float sy, int px, int py) {
        matrix.postScale(sx, sy, px, py);
    }

    synchronized void reset() {
        matrix.reset();
    }

    synchronized Matrix getMatrix() {
        return new Matrix(matrix);
    }
}
