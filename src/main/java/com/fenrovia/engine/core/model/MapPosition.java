package com.fenrovia.engine.core.model;

/**
 * The centre and zoom level of a map view.
 */
public class MapPosition {
    public final GeoPoint geoPoint;
    public final byte zoomLevel;

    public MapPosition(GeoPoint geoPoint, byte zoomLevel) {
        this.geoPoint = geoPoint;
        this.zoomLevel = zoomLevel;
    }
}
