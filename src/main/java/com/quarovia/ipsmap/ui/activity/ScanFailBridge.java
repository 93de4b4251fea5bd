package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILS;

/**
 * Receives BLE scan failures from SAILS. The result code is forwarded unchanged to onScanFail
 * for interpretation.
 */
final class ScanFailBridge implements SAILS.BLEScanFailCallback {
    private final IpsMapActivity owner;

    private ScanFailBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILS.BLEScanFailCallback create(final IpsMapActivity owner) {
        return new ScanFailBridge(owner);
    }

    @Override
    public void onScanFailCallback(final int result) {
        IpsMapActivity.onScanFail(owner, result);
    }
}
