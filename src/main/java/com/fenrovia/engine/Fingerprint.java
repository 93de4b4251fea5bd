package com.fenrovia.engine;

/**
 * A fingerprint reference point of a floor (a floor-file node of type "fingerprint"). Points are
 * ordered by position, so the same spot listed on two floors is one entry in the building list;
 * sortKey (the number of samples taken there) decides which of them is kept.
 */
class Fingerprint implements Comparable<Fingerprint> {
    final double longitude, latitude;
    double sortKey;
    Floor floor;

    Fingerprint(double longitude, double latitude, double sortKey) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.sortKey = sortKey;
    }

    @Override
    public int compareTo(Fingerprint o) {
        int c = Double.compare(longitude, o.longitude);
        return c != 0 ? c : Double.compare(latitude, o.latitude);
    }
}
