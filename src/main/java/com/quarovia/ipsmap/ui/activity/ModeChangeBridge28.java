package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

/**
 * The mode int from SAILSMapView is forwarded unchanged to onModeChanged28, which interprets it.
 */
final class ModeChangeBridge28 implements SAILSMapView.OnModeChangedListener {
    private final IpsMapActivity owner;

    private ModeChangeBridge28(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnModeChangedListener create(final IpsMapActivity owner) {
        return new ModeChangeBridge28(owner);
    }

    @Override
    public void onModeChanged(final int mode) {
        IpsMapActivity.onModeChanged28(owner, mode);
    }
}
