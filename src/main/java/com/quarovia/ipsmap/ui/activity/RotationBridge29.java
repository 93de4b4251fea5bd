package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.MapView;

/**
 * The callback carries no angle, so onRotationChanged29 receives only the owner and no rotation
 * value.
 */
final class RotationBridge29 implements MapView.ViewChangedCallback {
    private final IpsMapActivity owner;

    private RotationBridge29(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static MapView.ViewChangedCallback create(final IpsMapActivity owner) {
        return new RotationBridge29(owner);
    }

    @Override
    public void OnRotationAngleChanged() {
        IpsMapActivity.onRotationChanged29(owner);
    }
}
