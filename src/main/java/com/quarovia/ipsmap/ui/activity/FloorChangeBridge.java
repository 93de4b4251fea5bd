package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILS;

/**
 * The floor string from SAILS is forwarded as received to onLocationFloorChanged. It is not checked for
 * null or empty.
 */
final class FloorChangeBridge implements SAILS.OnFloorChangeListener {
    private final IpsMapActivity owner;

    private FloorChangeBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILS.OnFloorChangeListener create(final IpsMapActivity owner) {
        return new FloorChangeBridge(owner);
    }

    @Override
    public void onFloorChanged(final String floor) {
        IpsMapActivity.onLocationFloorChanged(owner, floor);
    }
}
