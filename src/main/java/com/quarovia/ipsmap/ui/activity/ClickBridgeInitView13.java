package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener routed to onInitViewClick13. The map activity owner is passed along with the
 * clicked view.
 */
final class ClickBridgeInitView13 implements View.OnClickListener {
    private final IpsMapActivity owner;

    private ClickBridgeInitView13(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new ClickBridgeInitView13(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onInitViewClick13(owner, view);
    }
}
