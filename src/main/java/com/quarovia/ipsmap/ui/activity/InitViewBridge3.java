package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener routed to onInitViewClick3 with the map activity owner and the clicked view.
 */
final class InitViewBridge3 implements View.OnClickListener {
    private final IpsMapActivity owner;

    private InitViewBridge3(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new InitViewBridge3(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onInitViewClick3(owner, view);
    }
}
