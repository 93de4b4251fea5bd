package com.fenrovia.engine;

/**
 * Settings of TriLaterationEngine's floor vote (SAILS.setEnvironmentIsHighBeaconDensity raises
 * them for dense beacon installations).
 */
class FloorThresholds {
    /** A beacon's vote is 1 / distance^weightScale. */
    static double weightScale = 2.0;
    /** Beacons estimated farther than this (metres) are weak and do not vote. */
    static int maxDistance = 30;
    /** Fewer beacons than this in a scan: no floor. */
    static int minWeakCount = 1;
    /** More weak beacons than this in a scan: no floor (the user is outside the installation). */
    static int maxWeakCount = 40;
    /** Only the strongest maxCount beacons of a scan count. */
    static int maxCount = 20;
    /** A floor needs at least this many voting beacons. */
    static int minStrongCount = 1;
}
