package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

/**
 * The mode int from SAILSMapView is forwarded unchanged to onMapModeChanged, which interprets it.
 */
final class ModeChangeBridge implements SAILSMapView.OnModeChangedListener {
    private final IpsMapActivity owner;

    private ModeChangeBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnModeChangedListener create(final IpsMapActivity owner) {
        return new ModeChangeBridge(owner);
    }

    @Override
    public void onModeChanged(final int mode) {
        IpsMapActivity.onMapModeChanged(owner, mode);
    }
}
