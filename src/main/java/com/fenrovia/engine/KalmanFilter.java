package com.fenrovia.engine;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The position filter: a 2-D Kalman filter with one variance (m²) for both axes. Its state x is the
 * longitude and y the latitude. Steps move the state (prediction, the variance grows), beacon,
 * Wi-Fi and GPS fixes correct it (update, the variance shrinks). kalmanX/kalmanY are the output,
 * the state smoothed by the timer ticks; NaN means no position.
 */
class KalmanFilter {
    /** Metres per degree of latitude (WGS-84 equatorial radius). */
    static final double M_PER_DEG = 6378137d * Math.PI / 180d;
    static final double INITIAL_VARIANCE = 10000d;
    /** Variance growth while standing, m² per second. */
    static final double STANDING_NOISE = 0.2d;

    private final PositionEngine engine;
    /** Share of each step's displacement applied to the state (the heading engine's trust). */
    float alpha = 1f;
    /** Scales the variance of every fix; below 1 the fixes weigh more. */
    float beta = 1f;
    /** Share of a step's direction taken from the trace angle rather than the compass heading. */
    float angleWeight = 1f;
    double kalmanX = Double.NaN, kalmanY = Double.NaN;
    private double stateX = Double.NaN, stateY = Double.NaN;
    private double variance = INITIAL_VARIANCE;
    /** Share of the previous output kept per timer tick; 0 shows the state directly. */
    private double smoothing = 0d;
    private long lastTick = 0;
    /** Ticks the filter on the main looper while no trace engine drives it. */
    final Ticker updateTimer = new Ticker(new Runnable() {
        @Override
        public void run() {
            tick();
        }
    });

    KalmanFilter(PositionEngine engine) {
        this.engine = engine;
    }

    /** Forgets the position. */
    void reset() {
        stateX = stateY = kalmanX = kalmanY = Double.NaN;
        variance = INITIAL_VARIANCE;
        lastTick = 0;
    }

    /** Forgets the position and the last estimate, e.g. after a replay. */
    void clear() {
        reset();
        engine.lastResult = null;
    }

    void setSmoothing(double smoothing) {
        this.smoothing = smoothing;
    }

    /** Standard deviation of the position in metres. */
    double getAccuracy() {
        return Math.sqrt(variance);
    }

    double getCovariance() {
        return variance;
    }

    /** Puts the position at a known place (for example the route node of a new floor). */
    void setPosition(double lat, double lon) {
        stateX = kalmanX = lon;
        stateY = kalmanY = lat;
        variance = 4d;
        notifyChange();
    }

    /** A GPS fix as the target of the filter, with the GPS accuracy as its error. */
    void setTarget(double lat, double lon) {
        if (lat == 0d && lon == 0d)
            return;
        double acc = engine.gpsLocation != null ? Math.max(engine.gpsLocation.getAccuracy(), 1d) : 10d;
        correct(lon, lat, acc * acc);
    }

    /** Beacon fix: the strongest beacons, as the floor's BLE filter keeps them. */
    void updateBle(List<SmoothedBeacon> beacons) {
        List<Beacon> sorted = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (SmoothedBeacon s : beacons) {
            int i = Collections.binarySearch(distances, s.getDistance(), new DistanceComparator());
            if (i < 0)
                i = -i - 1;
            distances.add(i, s.getDistance());
            sorted.add(i, s.beacon);
        }
        locate(sorted, distances);
    }

    /**
     * Wi-Fi fix from the scans (known access points only): each access point's distance follows
     * from its level with path-loss exponent 3 against its reference strength at 1 m, averaged
     * over the scans.
     */
    void updateWifi(List<List<ScanResult>> scans) {
        if (scans.isEmpty() || engine.currentFloor == null)
            return;
        engine.updateAccessPoints(scans.get(scans.size() - 1));
        List<Beacon> sorted = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (MagicNodeEntry m : engine.currentFloor.magicNodes) {
            double sum = 0;
            int n = 0;
            for (List<ScanResult> scan : scans)
                for (ScanResult r : scan)
                    if (m.bssid != null && m.bssid.equalsIgnoreCase(r.BSSID)) {
                        sum += Math.pow(10d, (m.strength - r.level) / 30d);
                        n++;
                    }
            if (n == 0)
                continue;
            Beacon ap = new Beacon();
            ap.wifiMac = m.bssid;
            ap.longitude = m.longitude;
            ap.latitude = m.latitude;
            double d = Math.max(sum / n, 1d);
            int i = Collections.binarySearch(distances, d, new DistanceComparator());
            if (i < 0)
                i = -i - 1;
            distances.add(i, d);
            sorted.add(i, ap);
        }
        locate(sorted, distances);
    }

    private void locate(List<Beacon> sorted, List<Double> distances) {
        if (sorted.isEmpty())
            return;
        WifiEngine.PositionResult r = engine.wifiEngine.locate(sorted, distances);
        if (Double.isNaN(r.longitude) || Double.isNaN(r.latitude))
            return;
        engine.lastResult = r;
        double err = Math.max(r.errorDistance, 1d);
        correct(r.longitude, r.latitude, beta * err * err);
    }

    /** Measurement update with a fix of the given variance (m²). */
    void correct(double lon, double lat, double fixVariance) {
        if (Double.isNaN(stateX) || Double.isNaN(stateY)) {
            stateX = lon;
            stateY = lat;
            variance = fixVariance;
        } else {
            double gain = variance / (variance + fixVariance);
            stateX += gain * (lon - stateX);
            stateY += gain * (lat - stateY);
            variance = (1 - gain) * variance;
        }
        if (Double.isNaN(kalmanX) || smoothing == 0d || !updateTimer.running) {
            kalmanX = stateX;
            kalmanY = stateY;
        }
        notifyChange();
    }

    /**
     * Prediction by one step of the given length (metres) toward heading (degrees, 0 = north, 90
     * = east). The step's variance, scaled by AlgorithmParams.stepScale, is added.
     */
    void predictStep(double metres, double heading) {
        if (Double.isNaN(stateX) || Double.isNaN(stateY))
            return;
        double d = metres * alpha;
        double rad = Math.toRadians(heading);
        stateY += d * Math.cos(rad) / M_PER_DEG;
        stateX += d * Math.sin(rad) / (M_PER_DEG * Math.cos(Math.toRadians(stateY)));
        variance += 0.25d * metres * metres * AlgorithmParams.stepScale;
        if (smoothing == 0d || !updateTimer.running) {
            kalmanX = stateX;
            kalmanY = stateY;
        }
        notifyChange();
    }

    /** Clock of the filter: the variance grows with time, the output follows the state. */
    void tick() {
        long now = System.currentTimeMillis();
        if (lastTick != 0 && !Double.isNaN(stateX))
            variance = Math.min(variance + STANDING_NOISE * (now - lastTick) / 1000d, INITIAL_VARIANCE);
        lastTick = now;
        if (Double.isNaN(stateX) || Double.isNaN(kalmanX)) {
            kalmanX = stateX;
            kalmanY = stateY;
        } else {
            kalmanX = smoothing * kalmanX + (1 - smoothing) * stateX;
            kalmanY = smoothing * kalmanY + (1 - smoothing) * stateY;
        }
    }

    private void notifyChange() {
        if (engine.locationListener != null)
            engine.locationListener.OnLocationChange();
    }

    /** Nearest first. */
    static class DistanceComparator implements Comparator<Double> {
        @Override
        public int compare(Double a, Double b) {
            return Double.compare(a, b);
        }
    }
}
