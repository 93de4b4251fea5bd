package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener routed to onLocateClick with the map activity owner and the clicked view.
 */
final class LocateClickBridge implements View.OnClickListener {
    private final IpsMapActivity owner;

    private LocateClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new LocateClickBridge(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onLocateClick(owner, view);
    }
}
