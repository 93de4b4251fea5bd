package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One beacon: either an entry of the building's beacon list (beaconlist.xml, or a floor's
 * fingerprint beacons with their reference RSSI), or a beacon heard in a scan. Both kinds are
 * matched by btleId, the 48-bit number of the BLE MAC (SmoothedBeacon.parseBeaconId).
 */
public class Beacon {

    /** BLE id (MAC as a number); the key of every identity comparison. */
    public long btleId;
    /** BLE MAC "XX:XX:XX:XX:XX:XX". */
    public String mac;
    public String btleName;
    public int btlePower;
    public String wifiMac;
    public long wifiId;
    public String wifiSsid;
    public int wifiPower;
    public double longitude, latitude;
    /** In a scan the measured RSSI; in a floor's beacon list the reference RSSI on that floor. */
    public double rssi;
    /** When the beacon was last heard (ms). */
    public long timestamp;
    public Floor floor;
    /** 1 = fingerprint (Wi-Fi), 2 = push (BLE), 3 = both. */
    public int beaconType;
    /** Regions that contain this push beacon (PositionEngine.linkBeaconsToRegions). */
    public List<LocationRegion> locationRegions = new ArrayList<>();
    public String store_link, push_link, push_name;
    /** iBeacon identity configured in the beacon list. */
    public IBeacon iBeacon;
    /** iBeacon frame received in a scan (an IBeaconData, with the battery level). */
    public IBeacon ibeaconData;

    public Beacon() {
    }

    public boolean isIbeacon() {
        return ibeaconData instanceof IBeaconData;
    }

    public String getFloorName() {
        return floor == null ? "" : floor.name;
    }

    public static class IBeacon {
        public String prefix, uuid, major, minor;
        public int txPower1m;

        public IBeacon(String prefix, String uuid, String major, String minor, int txPower1m) {
            this.prefix = prefix;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.txPower1m = txPower1m;
        }
    }

    public static class IBeaconData extends IBeacon {
        /** Battery level in percent, as sent by the beacon. */
        public int battery;

        public IBeaconData(String prefix, String uuid, String major, String minor, int txPower1m, int battery) {
            super(prefix, uuid, major, minor, txPower1m);
            this.battery = battery;
        }
    }

    static int compareId(Beacon a, Beacon b) {
        return a.btleId < b.btleId ? -1 : (a.btleId == b.btleId ? 0 : 1);
    }

    /** Order of Floor.beacons and IndoorMap.beacons: by BLE id. */
    public static class BeaconComparator implements Comparator<Beacon> {
        public int compare(Beacon a, Beacon b) {
            return compareId(a, b);
        }
    }

    /** Same order as BeaconComparator; the merge of floor lists keeps the stronger of equal beacons. */
    public static class StrengthComparator implements Comparator<Beacon> {
        public int compare(Beacon a, Beacon b) {
            return compareId(a, b);
        }
    }

    /** Order of pushBeacons: by BLE id, so a scanned beacon finds its configured entry. */
    public static class IdentityComparator implements Comparator<Beacon> {
        public int compare(Beacon a, Beacon b) {
            return compareId(a, b);
        }
    }

    /** Order of fingerprintBeacons: by Wi-Fi id, then BLE id (Wi-Fi only entries have no BLE id). */
    public static class FingerprintComparator implements Comparator<Beacon> {
        public int compare(Beacon a, Beacon b) {
            if (a.wifiId != b.wifiId)
                return a.wifiId < b.wifiId ? -1 : 1;
            return compareId(a, b);
        }
    }

    /** Strongest first; equal RSSI falls back to the BLE id, so one beacon is collected once. */
    public static class RssiComparator implements Comparator<Beacon> {
        public int compare(Beacon a, Beacon b) {
            if (a.rssi != b.rssi)
                return a.rssi > b.rssi ? -1 : 1;
            return compareId(a, b);
        }
    }
}
