package com.fenrovia.engine;

import java.util.List;

/**
 * Heading fusion. The gyroscope's turn rate carries the heading from update to update, and each
 * update pulls it 2% toward the calibrated compass (a complementary filter). While the magnetic
 * field is disturbed the compass is left out and the gyroscope alone turns the heading. Headings
 * are degrees clockwise from north, 0..360.
 */
class ComplementaryEngine {
    /** Share of the compass in each complementary update. */
    static final double COMPASS_GAIN = 0.02d;

    private final PositionEngine engine;
    final Fusion fusion = new Fusion();
    final Trace trace = new Trace();
    /** The heading reported to the user. */
    double rawHeading;
    /** Correction from the magnetic to the map heading (the floor's angle, or a trace point's). */
    double magCalAngle;
    /** Walking direction from trilateration; 1000 means none. */
    double triLaterationDegree = 1000d;
    /** Calibrated compass minus fused heading, -180..180. */
    double differentAngle;
    /** Largest differentAngle that still counts as in phase. */
    double checkBoundary = 45d;
    /** Trust in the heading (1 normal, 0.6 when disturbed); feeds the position filter. */
    double filterWeight = 1d;
    /** Heading of the route segment nearest the user while a route is set; MAX_VALUE for none. */
    float lockedHeading = Float.MAX_VALUE;
    long currentTime, previousTime;
    /** Updates since the last reset; the first 50 estimate the gyroscope's bias. */
    int gyroCalCount;
    boolean headingUnstable, outOfPhase, useComplementary = true;
    private boolean seeded = false;

    ComplementaryEngine(PositionEngine engine) {
        this.engine = engine;
    }

    static double wrap(double deg) {
        deg %= 360d;
        return deg < 0 ? deg + 360d : deg;
    }

    /** a - b folded into -180..180. */
    static double diff(double a, double b) {
        double d = wrap(a - b);
        return d > 180d ? d - 360d : d;
    }

    /** A heading from a replay or another source replaces the fused one. */
    void feedHeading(double heading) {
        rawHeading = trace.heading = fusion.complementaryDegree = fusion.gyroDegree = wrap(heading);
        seeded = true;
    }

    boolean isInterfered() {
        return fusion.interference;
    }

    /** The next update takes the compass heading as it is. */
    void recalibrate() {
        seeded = false;
    }

    void reset() {
        seeded = false;
        gyroCalCount = 0;
        fusion.gyroBias = 0;
        fusion.interference = headingUnstable = outOfPhase = false;
        currentTime = previousTime = 0;
        lockedHeading = Float.MAX_VALUE;
    }

    /** Runs after every fused sensor update; also drives the compass calibration callbacks. */
    void update() {
        gyroCalCount++;
        // the inclination is low-passed (2% per update), so it is judged only once settled; its
        // sign depends on the hemisphere and the convention, so magnitudes are compared
        fusion.interference = fusion.totalMagnetic < 15f || fusion.totalMagnetic > 85f
                || gyroCalCount > 100 && Math.abs(Math.abs(fusion.inclinationAngle) - Math.abs(MagneticConfig.defaultInclinationAngle)) > 30f;
        useComplementary = !fusion.interference || !engine.hasGyro;
        differentAngle = diff(fusion.calCompassDegree, fusion.complementaryDegree);
        outOfPhase = Math.abs(differentAngle) > checkBoundary;
        headingUnstable = outOfPhase || fusion.omegaDifference > 90d;
        if (useComplementary)
            fusion.gyroDegree = fusion.complementaryDegree;
        else
            fusion.complementaryDegree = fusion.gyroDegree;
        rawHeading = fusion.complementaryDegree;
        // without a compass, the direction of travel from trilateration is the best heading
        if (!engine.hasCompass && triLaterationDegree != 1000d)
            rawHeading = triLaterationDegree;
        trace.follow(rawHeading, currentTime - previousTime);
        filterWeight = fusion.interference || headingUnstable ? 0.6d : 1d;
        lockedHeading = routeHeading();
        // compass calibration follows the compass accuracy of the same update
        engine.updateCalibration();
    }

    /** Bearing of the route segment nearest to the position, on the current floor. */
    private float routeHeading() {
        List<SAILS.GeoNode> route = engine.geoNodes;
        double x = engine.getCurrentX(), y = engine.getCurrentY();
        if (route == null || route.size() < 2 || Double.isNaN(x) || Double.isNaN(y) || engine.currentFloor == null)
            return Float.MAX_VALUE;
        double mx = KalmanFilter.M_PER_DEG * Math.cos(Math.toRadians(y)), my = KalmanFilter.M_PER_DEG;
        double best = Double.MAX_VALUE;
        float heading = Float.MAX_VALUE;
        for (int i = 0; i + 1 < route.size(); i++) {
            SAILS.GeoNode a = route.get(i), b = route.get(i + 1);
            if (a.floornumber != engine.currentFloor.number || b.floornumber != a.floornumber)
                continue;
            double ax = (a.longitude - x) * mx, ay = (a.latitude - y) * my;
            double bx = (b.longitude - x) * mx, by = (b.latitude - y) * my;
            double len2 = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / len2));
            double dist = Math.hypot(ax + t * (bx - ax), ay + t * (by - ay));
            if (dist < best && len2 > 0) {
                best = dist;
                heading = (float) wrap(PositionEngine.bearingDegrees(a.longitude, a.latitude, b.longitude, b.latitude));
            }
        }
        return heading;
    }

    /** The heading smoothed over smoothingWindowMs, for display. */
    static class Trace {
        int smoothingWindowMs = 200;
        double heading;

        void follow(double target, long elapsedMs) {
            double k = smoothingWindowMs <= 0 ? 1d : Math.min(1d, Math.max(elapsedMs, 0) / (double) smoothingWindowMs);
            heading = wrap(heading + k * diff(target, heading));
        }
    }

    /** The sensor side: compass and gyroscope headings and their turn rates. */
    class Fusion {
        double compassDegree, calCompassDegree, complementaryDegree, gyroDegree, gyroOmega, magOmega, omegaDifference;
        float totalMagnetic, inclinationAngle, inclination;
        boolean interference;
        double gyroBias;
        private double lastCompass, gyroTurn, seconds;

        /** gyro[2] is the turn rate about the screen normal (rad/s, counter-clockwise). */
        void update(float[] accel, float[] magnetic, float[] gyro, float azimuthRad) {
            previousTime = currentTime;
            currentTime = System.currentTimeMillis();
            seconds = previousTime == 0 ? 0 : (currentTime - previousTime) / 1000d;
            lastCompass = compassDegree;
            compassDegree = wrap(Math.toDegrees(azimuthRad));
            totalMagnetic = (float) Math.sqrt(magnetic[0] * magnetic[0] + magnetic[1] * magnetic[1] + magnetic[2] * magnetic[2]);
            if (gyroCalCount < 50)
                gyroBias += (gyro[2] - gyroBias) / (gyroCalCount + 1);
            gyroTurn = -Math.toDegrees(gyro[2] - gyroBias) * seconds;
        }

        void computeHeading() {
            calCompassDegree = wrap(compassDegree + magCalAngle + engine.headingOffset);
            if (!seeded) {
                complementaryDegree = gyroDegree = calCompassDegree;
                seeded = true;
                return;
            }
            gyroDegree = wrap(gyroDegree + gyroTurn);
            complementaryDegree = wrap(complementaryDegree + gyroTurn);
            if (!interference)
                complementaryDegree = wrap(complementaryDegree + COMPASS_GAIN * diff(calCompassDegree, complementaryDegree));
        }

        void computeOmega() {
            if (seconds <= 0)
                return;
            gyroOmega = gyroTurn / seconds;
            magOmega = diff(compassDegree, lastCompass) / seconds;
            omegaDifference = Math.abs(gyroOmega - magOmega);
        }
    }
}
