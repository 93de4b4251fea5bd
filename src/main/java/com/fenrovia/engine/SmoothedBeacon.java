/*
 * Wraps one Beacon with its pixel position at zoom 22, the latest raw signal reading and an
 * exponentially smoothed value, and turns the smoothed value into a distance. Callers store a
 * reading with setRawValue and then call applySmoothing to fold it in; getDistance reads only the
 * smoothed value. The smoothing factor is static, so one change affects every instance. Three
 * comparators sort by strongest smoothed value first, by btleId, or by type then MAC.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.Comparator;

class SmoothedBeacon {

    public Beacon beacon;
    double pixelX, pixelY;
    double weight;
    private double smoothedValue = 0d, rawValue = 0d;
    /**
     * 0.9 keeps 90% of the old smoothed value at each update.
     */
    private static double smoothingFactor = .9d;
    private long timestamp;

    SmoothedBeacon(Beacon beacon) {
        this.beacon = beacon;
        // Pixel position at zoom level 22, computed once; copy overwrites it with the source's
        // values.
        this.pixelX = MercatorProjection.longitudeToPixelX(beacon.longitude, (byte) 22);
        this.pixelY = MercatorProjection.latitudeToPixelY(beacon.latitude, (byte) 22);
    }

    // parses the six hex pairs of an "XX:XX:XX:XX:XX:XX" string into a number
    static long parseBeaconId(String uuid2) {
        // Skips the separator at every third character and reads the twelve hex digits as one
        // number, so "00:00:00:00:01:FF" gives 511. Twelve hex digits need at most 48 bits and fit
        // in a long. A string shorter than 17 characters or a non-hex pair throws.
        long k = Long.valueOf(
                uuid2.substring(0, 2) +
                        uuid2.substring(3, 5) +
                        uuid2.substring(6, 8) +
                        uuid2.substring(9, 11) +
                        uuid2.substring(12, 14) +
                        uuid2.substring(15, 17), 16);

        return k;
    }

    public static void setSmoothingFactor(double f) {
        smoothingFactor = f;
    }

    public static double getSmoothingFactor() {
        return smoothingFactor;
    }

    static class SmoothedValueComparator implements Comparator {

        public int compareSmoothedValue(SmoothedBeacon x1, SmoothedBeacon x2) {
            int res = 0;
            // A larger smoothed value sorts first, so sorting puts the strongest signal at the
            // front.
            if (x1.getSmoothedValue() > x2.getSmoothedValue())
                res = -1;
            else if (x1.getSmoothedValue() == x2.getSmoothedValue())
                res = 0;
            else
                res = 1;
            return res;
        }

        @Override
        public int compare(Object p1, Object p2) {
            return compareSmoothedValue((SmoothedBeacon) p1, (SmoothedBeacon) p2);
        }
    }

    static class BeaconKeyComparator implements Comparator {
        public int compareBeaconKey(SmoothedBeacon x1, SmoothedBeacon x2) {

            int res = 0;
            // Ascending btleId order.
            if (x1.beacon.btleId > x2.beacon.btleId)
                res = 1;
            else if (x1.beacon.btleId == x2.beacon.btleId)
                res = 0;
            else
                res = -1;
            return res;
        }

        @Override
        public int compare(Object o1, Object o2) {

            return compareBeaconKey((SmoothedBeacon) o1, (SmoothedBeacon) o2);
        }
    }

    static class BeaconIdentityComparator implements Comparator {
        public int compareBeaconIdentity(SmoothedBeacon x1, SmoothedBeacon x2) {
            int res = 0;
            // Orders by beacon type ascending, and ties fall back to MAC order.
            if (x1.beacon.beaconType > x2.beacon.beaconType)
                res = 1;
            else if (x1.beacon.beaconType == x2.beacon.beaconType)
            {
            	return x1.beacon.mac.compareTo(x2.beacon.mac);
            
            }
            else
                res = -1;
            return res;
        }

        @Override
        public int compare(Object o1, Object o2) {

            return compareBeaconIdentity((SmoothedBeacon) o1, (SmoothedBeacon) o2);
        }
    }

    public SmoothedBeacon copy() {
        // Goes through the constructor, then overwrites every field, so the copy matches the
        // source.
        SmoothedBeacon copy = new SmoothedBeacon(this.beacon);

        copy.pixelX = this.pixelX;
        copy.pixelY = this.pixelY;
        copy.weight = this.weight;
        copy.smoothedValue = this.smoothedValue;
        copy.rawValue = this.rawValue;
        copy.timestamp = this.timestamp;
        return copy;
    }

    void setRawValue(double rawValue) {
        this.rawValue = rawValue;
        // The timestamp marks when a reading arrived, not when it was smoothed.
        this.timestamp = System.currentTimeMillis();
    }

    public double getSmoothedValue() {
        return smoothedValue;
    }

    public void clearRawValue() {
        // Keeps the timestamp and smoothed value; a following applySmoothing then pulls toward 0,
        // so -70 becomes -63 with factor 0.9.
        this.rawValue = 0d;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    // exponential smoothing of the raw value
    public void applySmoothing() {

        // A smoothed value of exactly 0 counts as no history and is seeded with the raw value, so
        // the first result equals the reading. From -70, a reading of -80 then gives 0.9 × -70 +
        // 0.1 × -80 = -71.
        if (this.smoothedValue == 0d)
            this.smoothedValue = this.rawValue;
        this.smoothedValue = (smoothingFactor * this.smoothedValue) + ((1 - smoothingFactor) * this.rawValue);
    }

    /**
     * Distance in metres from the smoothed RSSI by the log-distance path-loss model with exponent
     * 2: the beacon's iBeacon power at 1 m (else -59 dBm) gives 1 m, every 20 dB more loss ten
     * times that. -59 gives 1 m, -79 gives 10 m.
     */
    public double getDistance() {
        double power = beacon.iBeacon != null && beacon.iBeacon.txPower1m != 0 ? beacon.iBeacon.txPower1m : -59d;
        return Math.pow(10d, (power - smoothedValue) / 20d);
    }

    /**
     * Stays 0 until the first setRawValue.
     */
    public long getTimestamp() {
        return timestamp;
    }
}
