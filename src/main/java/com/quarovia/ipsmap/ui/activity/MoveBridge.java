package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

/**
 * The dx and dy values from the map move event go through unchanged to onMapMove.
 */
final class MoveBridge implements SAILSMapView.OnMoveListener {
    private final IpsMapActivity owner;

    private MoveBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.OnMoveListener create(final IpsMapActivity owner) {
        return new MoveBridge(owner);
    }

    @Override
    public void onMove(final int dx, final int dy) {
        IpsMapActivity.onMapMove(owner, dx, dy);
    }
}
