package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Same shape as MyGroupClickBridge21 but routes to onMyGroupClick23 instead.
 */
final class MyGroupClickBridge23 implements View.OnClickListener {
    private final IpsMapActivity owner;

    private MyGroupClickBridge23(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new MyGroupClickBridge23(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onMyGroupClick23(owner, view);
    }
}
