package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

/**
 * Fires through OnClickNothingListener and forwards to onNothingClick. Only the owner is passed,
 * with no view or position.
 */
final class NothingClickBridge implements SAILSMapView.OnClickNothingListener {
    private final IpsMapActivity owner;

    private NothingClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnClickNothingListener create(final IpsMapActivity owner) {
        return new NothingClickBridge(owner);
    }

    @Override
    public void onClick() {
        IpsMapActivity.onNothingClick(owner);
    }
}
