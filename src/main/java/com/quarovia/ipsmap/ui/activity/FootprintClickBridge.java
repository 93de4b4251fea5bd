package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener routed to onFootprintClick. The map activity owner is passed along with the
 * clicked view.
 */
final class FootprintClickBridge implements View.OnClickListener {
    private final IpsMapActivity owner;

    private FootprintClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new FootprintClickBridge(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onFootprintClick(owner, view);
    }
}
