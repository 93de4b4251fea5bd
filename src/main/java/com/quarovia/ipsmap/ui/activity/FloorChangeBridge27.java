package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILS;

/**
 * The floor string from SAILS is forwarded as received to onFloorChanged27. It is not checked for
 * null or empty.
 */
final class FloorChangeBridge27 implements SAILS.OnFloorChangeListener {
    private final IpsMapActivity owner;

    private FloorChangeBridge27(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILS.OnFloorChangeListener create(final IpsMapActivity owner) {
        return new FloorChangeBridge27(owner);
    }

    @Override
    public void onFloorChanged(final String floor) {
        IpsMapActivity.onFloorChanged27(owner, floor);
    }
}
