package com.fenrovia.engine;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Picks the floor of a Wi-Fi scan: every heard access point known on a floor adds (100 + level)
 * to that floor's score; the best score wins. The match is valid with two or more known access
 * points. Floors not loaded yet are loaded first.
 */
class WifiFloorMatcher {

    static WifiFloorResult match(IndoorMap map, List<ScanResult> scan) {
        WifiFloorResult result = new WifiFloorResult();
        double best = 0;
        int bestCount = 0;
        for (Floor floor : map.floors) {
            double score = 0;
            int count = 0;
            // access points are part of a floor's positioning data
            if (!floor.isLoaded()) {
                try {
                    floor.load(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (ScanResult r : scan) {
                for (MagicNodeEntry m : floor.magicNodes) {
                    if (m.bssid != null && m.bssid.equalsIgnoreCase(r.BSSID) && r.level > -100) {
                        score += 100 + r.level;
                        count++;
                        break;
                    }
                }
            }
            if (score > best) {
                best = score;
                bestCount = count;
                result.floor = floor;
            }
        }
        result.found = result.floor != null;
        result.valid = bestCount >= 2;
        return result;
    }

    static class WifiFloorResult {
        boolean found, valid;
        Floor floor;
    }
}
