package com.quarovia.location.uploadlocation.engine.beacon;

import java.util.Comparator;

/**
 * The smoothed RSSI of one beacon: each raw reading is blended into the running value by smooth().
 */
public class BeaconSignal {

    /** Share of the previous smoothed value kept by each smooth() call. */
    static final double SMOOTHING = 0.8d;

    public final Beacon beacon;
    private double rawRssi;
    private double smoothedRssi;
    private long lastUpdateTime;

    public BeaconSignal(Beacon beacon) {
        this.beacon = beacon;
        this.lastUpdateTime = beacon.timestamp;
    }

    public void setRawRssi(double rssi) {
        rawRssi = rssi;
        lastUpdateTime = System.currentTimeMillis();
    }

    /** 0 stands for "no reading": after resetRawRssi the next reading seeds the value again. */
    public void resetRawRssi() {
        rawRssi = 0d;
        smoothedRssi = 0d;
    }

    /** The first reading seeds the value; later ones move it 20% of the way. -60 then -70 gives -62. */
    public void smooth() {
        if (rawRssi == 0d)
            return;
        if (smoothedRssi == 0d)
            smoothedRssi = rawRssi;
        else
            smoothedRssi = SMOOTHING * smoothedRssi + (1 - SMOOTHING) * rawRssi;
    }

    public double getSmoothedRssi() {
        return smoothedRssi;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public BeaconSignal copy() {
        BeaconSignal c = new BeaconSignal(beacon);
        c.rawRssi = rawRssi;
        c.smoothedRssi = smoothedRssi;
        c.lastUpdateTime = lastUpdateTime;
        return c;
    }

    /** Orders by the beacon's uid, the order BeaconScanner's binary search keeps. */
    public static class IdComparator implements Comparator<BeaconSignal> {
        @Override
        public int compare(BeaconSignal a, BeaconSignal b) {
            return a.beacon.uid < b.beacon.uid ? -1 : (a.beacon.uid == b.beacon.uid ? 0 : 1);
        }
    }
}
