/*
 * Click listener bound to one IpsMapActivity that hands each click, with the clicked view, to the
 * static IpsMapActivity.onGroupShareClick; the private constructor leaves create as the only way
 * to get one.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Same shape as GroupCloseClickBridge but routes to onGroupShareClick instead.
 */
final class GroupShareClickBridge implements View.OnClickListener {
    private final IpsMapActivity owner;

    private GroupShareClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new GroupShareClickBridge(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onGroupShareClick(owner, view);
    }
}
