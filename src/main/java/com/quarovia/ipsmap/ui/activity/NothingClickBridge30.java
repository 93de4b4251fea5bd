package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

/**
 * Fires through OnClickNothingListener and forwards to onNothingClick30. Only the owner is passed,
 * with no view or position.
 */
final class NothingClickBridge30 implements SAILSMapView.OnClickNothingListener {
    private final IpsMapActivity owner;

    private NothingClickBridge30(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnClickNothingListener create(final IpsMapActivity owner) {
        return new NothingClickBridge30(owner);
    }

    @Override
    public void onClick() {
        IpsMapActivity.onNothingClick30(owner);
    }
}
