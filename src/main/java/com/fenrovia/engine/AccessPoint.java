package com.fenrovia.engine;

/**
 * The live state of one reference access point across Wi-Fi scans: its smoothed signal, whether
 * the last scan saw it, whether it is still retained (seen within the last 3 scans), stable
 * (signal within 8 dB of the previous one) and strong (at least -70 dBm).
 */
class AccessPoint {
    static final int RETAIN_SCANS = 3;
    final MagicNodeEntry node;
    String ssid;
    boolean seen, retained, stable, strong;
    double signal = Double.NaN;
    private double lastSignal = Double.NaN;
    private int missed = 0;

    AccessPoint(MagicNodeEntry node) {
        this.node = node;
    }

    String getBssid() {
        return node.bssid;
    }

    /** Called before every scan is applied. */
    void reset() {
        seen = false;
    }

    void update(int level, String ssid) {
        this.ssid = ssid;
        lastSignal = signal;
        signal = Double.isNaN(signal) ? level : 0.5 * signal + 0.5 * level;
    }

    /** Called after a scan was applied: derives the flags from this scan. */
    void refresh() {
        missed = seen ? 0 : missed + 1;
        retained = !seen && missed < RETAIN_SCANS;
        stable = seen && !Double.isNaN(lastSignal) && Math.abs(signal - lastSignal) <= 8;
        strong = (seen || retained) && signal >= -70;
    }
}
