package com.fenrovia.engine.overlay;

/**
 * Screen pixels per map pixel, shared by every map view; SAILS and SAILSMapView set it from the
 * display metrics.
 */
public final class ScreenDensity {
    public static float density = 1;

    private ScreenDensity() {
    }
}
