package com.fenrovia.engine.core.util;

/**
 * Spherical Mercator maths on 256-pixel tiles: at zoom z the world is 256 * 2^z pixels wide, pixel
 * (0,0) is at 180°W and about 85.05°N, and y grows southward. The engine uses zoom 22 as its planar
 * frame.
 */
public final class MercatorProjection {
    public static final int TILE_SIZE = 256;
    public static final double LATITUDE_MAX = 85.05112877980659;

    private MercatorProjection() {
    }

    public static long getMapSize(byte zoomLevel) {
        if (zoomLevel < 0) {
            throw new IllegalArgumentException("zoom level must not be negative: " + zoomLevel);
        }
        return (long) TILE_SIZE << zoomLevel;
    }

    public static double longitudeToPixelX(double longitude, byte zoomLevel) {
        return (longitude + 180) / 360 * getMapSize(zoomLevel);
    }

    /**
     * Latitudes beyond ±85.05° are clamped to the map edge.
     */
    public static double latitudeToPixelY(double latitude, byte zoomLevel) {
        double sin = Math.sin(Math.toRadians(Math.max(-LATITUDE_MAX, Math.min(LATITUDE_MAX, latitude))));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return y * getMapSize(zoomLevel);
    }

    /**
     * @throws IllegalArgumentException when x lies outside the map
     */
    public static double pixelXToLongitude(double pixelX, byte zoomLevel) {
        long mapSize = getMapSize(zoomLevel);
        if (pixelX < 0 || pixelX > mapSize || Double.isNaN(pixelX)) {
            throw new IllegalArgumentException("invalid pixelX coordinate at zoom " + zoomLevel + ": " + pixelX);
        }
        return 360 * (pixelX / mapSize - 0.5);
    }

    /**
     * @throws IllegalArgumentException when y lies outside the map
     */
    public static double pixelYToLatitude(double pixelY, byte zoomLevel) {
        long mapSize = getMapSize(zoomLevel);
        if (pixelY < 0 || pixelY > mapSize || Double.isNaN(pixelY)) {
            throw new IllegalArgumentException("invalid pixelY coordinate at zoom " + zoomLevel + ": " + pixelY);
        }
        double y = 0.5 - pixelY / mapSize;
        return 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
    }
}
