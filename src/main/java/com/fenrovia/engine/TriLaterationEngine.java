package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Beacon ranging mode (BLE_BEACON): picks the floor by a distance-weighted vote of the beacons
 * (FloorThresholds) and places the user by least-squares trilateration over the ranges, averaged
 * across the last scans. With fewer than three placed beacons the weighted centroid is used.
 */
class TriLaterationEngine {
    private final PositionEngine engine;
    /** True while the last position came from trilateration (three or more beacons). */
    boolean triLocationEnabled = false;
    private double lastLon = Double.NaN, lastLat = Double.NaN;

    TriLaterationEngine(PositionEngine engine) {
        this.engine = engine;
    }

    /** The floor of the newest scan, or null when it is too thin or mostly weak. */
    Floor estimateFloor(List<List<SmoothedBeacon>> scans) {
        if (scans.isEmpty())
            return null;
        List<SmoothedBeacon> scan = scans.get(scans.size() - 1);
        if (scan.size() < FloorThresholds.minWeakCount)
            return null;
        Floor best = null;
        double bestVote = 0;
        int weak = 0;
        List<Floor> floors = engine.buildingData.floors;
        double[] votes = new double[floors.size()];
        int[] counts = new int[floors.size()];
        for (int k = 0; k < scan.size() && k < FloorThresholds.maxCount; k++) {
            SmoothedBeacon s = scan.get(k);
            double d = s.getDistance();
            if (d > FloorThresholds.maxDistance) {
                weak++;
                continue;
            }
            for (int f = 0; f < floors.size(); f++) {
                if (Collections.binarySearch(floors.get(f).beacons, s.beacon, new Beacon.BeaconComparator()) >= 0) {
                    votes[f] += 1d / Math.pow(Math.max(d, 0.5d), FloorThresholds.weightScale);
                    counts[f]++;
                }
            }
        }
        if (weak > FloorThresholds.maxWeakCount)
            return null;
        for (int f = 0; f < floors.size(); f++) {
            if (counts[f] >= FloorThresholds.minStrongCount && votes[f] > bestVote) {
                bestVote = votes[f];
                best = floors.get(f);
            }
        }
        return best;
    }

    /** Places the user on the floor onTriLateration chose and corrects the position filter. */
    void update(List<List<SmoothedBeacon>> scans) {
        BeaconLocator.LocateResult floorResult = engine.getFingerprintResult();
        if (floorResult == null || !floorResult.valid || floorResult.floor == null)
            return;
        Floor floor = floorResult.floor;
        // mean range per beacon over the scans
        List<Beacon> placed = new ArrayList<>();
        List<double[]> ranges = new ArrayList<>(); // {sum, count}
        for (List<SmoothedBeacon> scan : scans) {
            for (SmoothedBeacon s : scan) {
                int i = Collections.binarySearch(floor.beacons, s.beacon, new Beacon.BeaconComparator());
                if (i < 0)
                    continue;
                Beacon b = floor.beacons.get(i);
                int k = placed.indexOf(b);
                if (k < 0) {
                    placed.add(b);
                    ranges.add(new double[]{s.getDistance(), 1});
                } else {
                    ranges.get(k)[0] += s.getDistance();
                    ranges.get(k)[1]++;
                }
            }
        }
        if (placed.isEmpty())
            return;
        List<Double> distances = new ArrayList<>();
        for (double[] r : ranges)
            distances.add(r[0] / r[1]);
        double[] fix = placed.size() >= 3 ? solve(placed, distances) : null;
        triLocationEnabled = fix != null;
        if (fix == null) {
            List<Beacon> sorted = new ArrayList<>();
            List<Double> sortedD = new ArrayList<>();
            for (int i = 0; i < placed.size(); i++) {
                int k = Collections.binarySearch(sortedD, distances.get(i), new KalmanFilter.DistanceComparator());
                k = k < 0 ? -k - 1 : k;
                sortedD.add(k, distances.get(i));
                sorted.add(k, placed.get(i));
            }
            WifiEngine.PositionResult r = engine.wifiEngine.locate(sorted, sortedD);
            fix = new double[]{r.longitude, r.latitude, r.errorDistance};
        }
        if (Double.isNaN(fix[0]) || Double.isNaN(fix[1]))
            return;
        // the walking direction from the previous fix, once the user moved 2 m or more
        if (!Double.isNaN(lastLon) && PositionEngine.haversineDistance(lastLon, lastLat, fix[0], fix[1]) >= 2d) {
            double deg = PositionEngine.bearingDegrees(lastLon, lastLat, fix[0], fix[1]);
            engine.complementaryEngine.triLaterationDegree = deg < 0 ? deg + 360d : deg;
            lastLon = fix[0];
            lastLat = fix[1];
        } else if (Double.isNaN(lastLon)) {
            lastLon = fix[0];
            lastLat = fix[1];
        }
        double err = Math.max(fix[2], 1d);
        engine.kalmanFilter.correct(fix[0], fix[1], err * err);
    }

    /**
     * Least squares over the range circles, linearised against the first beacon in a local metric
     * frame. Returns {lon, lat, rms residual in metres}, or null when the beacons are collinear.
     */
    static double[] solve(List<Beacon> beacons, List<Double> d) {
        Beacon o = beacons.get(0);
        double mx = KalmanFilter.M_PER_DEG * Math.cos(Math.toRadians(o.latitude)), my = KalmanFilter.M_PER_DEG;
        int n = beacons.size();
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = (beacons.get(i).longitude - o.longitude) * mx;
            y[i] = (beacons.get(i).latitude - o.latitude) * my;
        }
        // rows: 2(xi - x0) X + 2(yi - y0) Y = d0² - di² + xi² + yi² (x0 = y0 = 0)
        double a11 = 0, a12 = 0, a22 = 0, b1 = 0, b2 = 0;
        for (int i = 1; i < n; i++) {
            double ax = 2 * x[i], ay = 2 * y[i];
            double b = d.get(0) * d.get(0) - d.get(i) * d.get(i) + x[i] * x[i] + y[i] * y[i];
            a11 += ax * ax;
            a12 += ax * ay;
            a22 += ay * ay;
            b1 += ax * b;
            b2 += ay * b;
        }
        double det = a11 * a22 - a12 * a12;
        if (Math.abs(det) < 1e-6)
            return null;
        double px = (a22 * b1 - a12 * b2) / det, py = (a11 * b2 - a12 * b1) / det;
        double res = 0;
        for (int i = 0; i < n; i++) {
            double e = Math.hypot(px - x[i], py - y[i]) - d.get(i);
            res += e * e;
        }
        return new double[]{o.longitude + px / mx, o.latitude + py / my, Math.sqrt(res / n)};
    }
}
