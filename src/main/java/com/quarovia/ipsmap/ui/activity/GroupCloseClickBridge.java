package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener routed to onGroupCloseClick with the owner and the clicked view.
 */
final class GroupCloseClickBridge implements View.OnClickListener {
    private final IpsMapActivity owner;

    private GroupCloseClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new GroupCloseClickBridge(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onGroupCloseClick(owner, view);
    }
}
