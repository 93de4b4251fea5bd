package com.quarovia.location.uploadlocation.engine.beacon;

/**
 * One BLE advertisement as BeaconScanner records it: the device, its RSSI and, for iBeacon frames,
 * the parsed identity.
 */
public class Beacon {

    public long timestamp;
    /** The 48-bit MAC address as a number, the key BeaconSignal.IdComparator sorts by. */
    public long uid;
    public int rssi;
    public String name;
    public String address;
    /** The iBeacon record, or null for a plain advertisement. */
    public Object signal;

    /** "B4:AB:2C:00:01:0A" gives 0xB4AB2C00010A; a missing or malformed address gives 0. */
    public static long uidFromAddress(String mac) {
        if (mac == null)
            return 0;
        try {
            return Long.parseLong(mac.replace(":", ""), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The iBeacon identity: frame prefix, uuid, major, minor and the measured power at 1 m. */
    public static class BeaconIdentity {
        public final String prefix, id1, id2, id3;
        public final int measuredPower;

        public BeaconIdentity(String prefix, String id1, String id2, String id3, int measuredPower) {
            this.prefix = prefix;
            this.id1 = id1;
            this.id2 = id2;
            this.id3 = id3;
            this.measuredPower = measuredPower;
        }
    }

    /** An identity with the low bits of the power byte as flags and a weight (default 1). */
    public static class BeaconRecord {
        public final BeaconIdentity identity;
        public final byte flags;
        public int weight = 1;

        public BeaconRecord(BeaconIdentity identity, byte flags) {
            this.identity = identity;
            this.flags = flags;
        }

        public BeaconRecord(BeaconIdentity identity) {
            this(identity, (byte) 0);
        }
    }
}
