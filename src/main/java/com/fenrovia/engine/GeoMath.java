package com.fenrovia.engine;

/**
 * Geodesic helpers for the map data (longitude first, as everywhere in the engine).
 */
class GeoMath {

    /**
     * Ellipsoid distance in metres between two points; the same Vincenty formula the position
     * engine uses.
     */
    static double vincentyDistance(double lon1, double lat1, double lon2, double lat2) {
        return PositionEngine.vincentyDistance(lon1, lat1, lon2, lat2);
    }
}
