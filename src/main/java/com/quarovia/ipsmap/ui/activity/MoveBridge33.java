package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

/**
 * The dx and dy values from the map move event go through unchanged to onMove33.
 */
final class MoveBridge33 implements SAILSMapView.OnMoveListener {
    private final IpsMapActivity owner;

    private MoveBridge33(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnMoveListener create(final IpsMapActivity owner) {
        return new MoveBridge33(owner);
    }

    @Override
    public void onMove(final int dx, final int dy) {
        IpsMapActivity.onMove33(owner, dx, dy);
    }
}
