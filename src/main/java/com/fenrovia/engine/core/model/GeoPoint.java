package com.fenrovia.engine.core.model;

import java.io.Serializable;

/**
 * An immutable point on the earth in degrees, latitude first. Points compare by latitude, then by
 * longitude, so compareTo(..) == 0 means the same point.
 */
public class GeoPoint implements Comparable<GeoPoint>, Serializable {
    private static final long serialVersionUID = 1L;

    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int compareTo(GeoPoint other) {
        int c = Double.compare(this.latitude, other.latitude);
        return c != 0 ? c : Double.compare(this.longitude, other.longitude);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GeoPoint && compareTo((GeoPoint) obj) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "GeoPoint[latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
