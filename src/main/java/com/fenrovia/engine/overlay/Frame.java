package com.fenrovia.engine.overlay;

import com.fenrovia.engine.core.util.MercatorProjection;

/**
 * Where the map sits on the (unrotated) view when a layer is drawn: one map pixel at the zoom
 * level is scale screen pixels, the view centre shows the centre point, and rotation is the map
 * angle the canvas is already turned by.
 */
public final class Frame {
    public final byte zoomLevel;
    public final float scale;
    public final float rotation;
    private final double originX;
    private final double originY;

    public Frame(double centerLatitude, double centerLongitude, byte zoomLevel, float scale, float rotation, int width, int height) {
        this.zoomLevel = zoomLevel;
        this.scale = scale;
        this.rotation = rotation;
        this.originX = MercatorProjection.longitudeToPixelX(centerLongitude, zoomLevel) - width / 2.0 / scale;
        this.originY = MercatorProjection.latitudeToPixelY(centerLatitude, zoomLevel) - height / 2.0 / scale;
    }

    public float x(double longitude) {
        return (float) ((MercatorProjection.longitudeToPixelX(longitude, zoomLevel) - originX) * scale);
    }

    public float y(double latitude) {
        return (float) ((MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - originY) * scale);
    }

    /**
     * Points beyond the world edge give the edge's longitude.
     */
    public double longitude(double x) {
        long size = MercatorProjection.getMapSize(zoomLevel);
        return MercatorProjection.pixelXToLongitude(Math.max(0, Math.min(size, originX + x / scale)), zoomLevel);
    }

    public double latitude(double y) {
        long size = MercatorProjection.getMapSize(zoomLevel);
        return MercatorProjection.pixelYToLatitude(Math.max(0, Math.min(size, originY + y / scale)), zoomLevel);
    }

    /**
     * Screen pixels per metre on the ground at the given latitude.
     */
    public float pixelsPerMetre(double latitude) {
        double metresPerMapPixel = Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137
                / MercatorProjection.getMapSize(zoomLevel);
        return (float) (scale / metresPerMapPixel);
    }
}
