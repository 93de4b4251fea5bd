package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILS;

/**
 * Receives BLE scan failures from SAILS. The result code is forwarded unchanged to onScanFail25
 * for interpretation.
 */
final class ScanFailBridge25 implements SAILS.BLEScanFailCallback {
    private final IpsMapActivity owner;

    private ScanFailBridge25(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILS.BLEScanFailCallback create(final IpsMapActivity owner) {
        return new ScanFailBridge25(owner);
    }

    @Override
    public void onScanFailCallback(final int result) {
        IpsMapActivity.onScanFail25(owner, result);
    }
}
