package com.fenrovia.engine;

import java.util.Collections;
import java.util.List;

/**
 * Position from ranged transmitters (beacons or access points): the centroid of the nearest ones,
 * weighted by 1 / distance^AlgorithmParams.distanceWeight.
 */
class WifiEngine {
    /** At most this many of the nearest transmitters are used. */
    static final int MAX_USED = 4;

    private final PositionEngine engine;
    /** Density clusters of stop points; the floor data has no stop points, so this stays null. */
    DensityClusterer cluster = null;
    /** Trace points with their magnetic correction; the floor data has none, so this stays null. */
    List<TracePoint> points = null;
    private int wifiCount = 0;
    private double observeRadius = 0d;
    private double dispersion = 0d;

    WifiEngine(PositionEngine engine) {
        this.engine = engine;
    }

    /** Number of transmitters used by the last estimate. */
    int getWifiCount() {
        return wifiCount;
    }

    /** Metres from the last estimate to the farthest transmitter used. */
    double getObserveRadius() {
        return observeRadius;
    }

    /** Spread of the used ranges: their standard deviation over their mean. */
    double getDispersionCoefficient() {
        return dispersion;
    }

    /** Forgets the statistics and the trace. */
    void reset() {
        restart();
        points = null;
        cluster = null;
    }

    /** Forgets the statistics of the last estimate, keeping the trace. */
    void restart() {
        wifiCount = 0;
        observeRadius = 0d;
        dispersion = 0d;
    }

    /**
     * The transmitters must come nearest first with their distances (metres). A transmitter
     * without a place (a scanned beacon) takes the place of the beacon with the same id on the
     * current floor, or on any floor; one without either is skipped. errorDistance is the weighted
     * mean range. No usable transmitter gives NaN coordinates.
     */
    PositionResult locate(List<Beacon> beacons, List<Double> distances) {
        PositionResult r = new PositionResult();
        double sw = 0, lon = 0, lat = 0, err = 0, sumD = 0, sumD2 = 0;
        int used = 0;
        double[] lons = new double[MAX_USED], lats = new double[MAX_USED];
        for (int i = 0; i < beacons.size() && used < MAX_USED; i++) {
            Beacon b = placed(beacons.get(i));
            if (b == null)
                continue;
            double d = Math.max(distances.get(i), 0.5d);
            double w = 1d / Math.pow(d, AlgorithmParams.distanceWeight);
            sw += w;
            lon += w * b.longitude;
            lat += w * b.latitude;
            err += w * d;
            sumD += d;
            sumD2 += d * d;
            lons[used] = b.longitude;
            lats[used] = b.latitude;
            used++;
        }
        wifiCount = used;
        if (used == 0) {
            r.longitude = r.latitude = r.errorDistance = Double.NaN;
            return r;
        }
        r.longitude = lon / sw;
        r.latitude = lat / sw;
        r.errorDistance = err / sw;
        observeRadius = 0;
        for (int i = 0; i < used; i++)
            observeRadius = Math.max(observeRadius, PositionEngine.haversineDistance(r.longitude, r.latitude, lons[i], lats[i]));
        double mean = sumD / used;
        dispersion = Math.sqrt(Math.max(sumD2 / used - mean * mean, 0)) / mean;
        return r;
    }

    private Beacon placed(Beacon b) {
        if (b.longitude != 0d || b.latitude != 0d)
            return b;
        Floor current = engine.currentFloor;
        if (current != null) {
            int i = Collections.binarySearch(current.beacons, b, new Beacon.BeaconComparator());
            if (i >= 0)
                return current.beacons.get(i);
        }
        for (Floor f : engine.buildingData.floors) {
            int i = Collections.binarySearch(f.beacons, b, new Beacon.BeaconComparator());
            if (i >= 0)
                return f.beacons.get(i);
        }
        return null;
    }

    static class PositionResult {
        double errorDistance, latitude, longitude;
    }
}
