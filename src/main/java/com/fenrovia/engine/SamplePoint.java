package com.fenrovia.engine;

/**
 * One point of a fingerprint collection path (a floor-file way of type "fingerprint_path").
 */
class SamplePoint {
    final double longitude, latitude;

    SamplePoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
