package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener routed to onMyGroupClick21 with the owner and the clicked view.
 */
final class MyGroupClickBridge21 implements View.OnClickListener {
    private final IpsMapActivity owner;

    private MyGroupClickBridge21(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new MyGroupClickBridge21(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onMyGroupClick21(owner, view);
    }
}
