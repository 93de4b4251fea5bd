package com.quarovia.location.uploadlocation.engine;

import com.quarovia.location.uploadlocation.engine.beacon.BeaconSignal;

import java.util.List;

/**
 * Receives the smoothed beacon list, strongest first, about once per second while SensorAdapter scans.
 */
public interface BeaconUpdateListener {
    void onBeaconsUpdated(List<BeaconSignal> beacons);
}
