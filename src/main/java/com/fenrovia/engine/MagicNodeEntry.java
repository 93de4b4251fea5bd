package com.fenrovia.engine;

/**
 * A reference Wi-Fi access point of a floor: its BSSID, the strength (dBm) it is heard with at its
 * own place, and that place.
 */
class MagicNodeEntry {
    String bssid;
    double strength;
    double longitude, latitude;
}
