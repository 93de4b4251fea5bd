package com.fenrovia.engine;

/**
 * Reference points of a floor (floor-file nodes of type "reference"): surveyed spots the position
 * engine snaps to.
 */
class ReferenceMap {

    static class ReferencePoint {
        private final double longitude, latitude;

        ReferencePoint(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        double getLongitude() {
            return longitude;
        }

        double getLatitude() {
            return latitude;
        }
    }
}
