package com.fenrovia.engine;

import android.graphics.Point;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * Converts between points and pixels of a map view. Screen pixels here are those of the unrotated
 * map, with the view centre as the pivot of the rotation.
 */
public interface Projection {
    GeoPoint fromPixels(int x, int y);

    Point toPixels(GeoPoint in, Point out);

    /**
     * The absolute Mercator pixel of the point at the zoom level.
     */
    Point toPoint(GeoPoint in, Point out, byte zoomLevel);
}
