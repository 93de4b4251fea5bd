package com.fenrovia.engine.core.model;

import java.io.Serializable;

/**
 * A latitude/longitude rectangle in degrees.
 */
public class BoundingBox implements Serializable {
    private static final long serialVersionUID = 1L;

    public final double minLatitude;
    public final double minLongitude;
    public final double maxLatitude;
    public final double maxLongitude;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
    }

    /**
     * Edges count as inside.
     */
    public boolean contains(GeoPoint p) {
        return p.latitude >= minLatitude && p.latitude <= maxLatitude
                && p.longitude >= minLongitude && p.longitude <= maxLongitude;
    }

    public GeoPoint getCenterPoint() {
        return new GeoPoint((minLatitude + maxLatitude) / 2, (minLongitude + maxLongitude) / 2);
    }

    @Override
    public String toString() {
        return "BoundingBox[" + minLatitude + ", " + minLongitude + ", " + maxLatitude + ", " + maxLongitude + "]";
    }
}
