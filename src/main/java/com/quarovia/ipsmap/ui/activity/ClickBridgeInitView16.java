package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Same shape as ClickBridgeInitView13 but routes to onInitViewClick16 instead.
 */
final class ClickBridgeInitView16 implements View.OnClickListener {
    private final IpsMapActivity owner;

    private ClickBridgeInitView16(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new ClickBridgeInitView16(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onInitViewClick16(owner, view);
    }
}
