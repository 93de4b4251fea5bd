package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.MapView;

/**
 * The callback carries no angle, so onRotationChanged receives only the owner and no rotation
 * value.
 */
final class RotationBridge implements MapView.ViewChangedCallback {
    private final IpsMapActivity owner;

    private RotationBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static MapView.ViewChangedCallback create(final IpsMapActivity owner) {
        return new RotationBridge(owner);
    }

    @Override
    public void OnRotationAngleChanged() {
        IpsMapActivity.onRotationChanged(owner);
    }
}
