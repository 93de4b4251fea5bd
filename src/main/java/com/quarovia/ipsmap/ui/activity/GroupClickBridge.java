/*
 * Turns a View click into a static call on IpsMapActivity, passing the activity it was created
 * with; create is the only way to build one.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Same shape as FootprintClickBridge but routes to onGroupClick instead.
 */
final class GroupClickBridge implements View.OnClickListener {
    /**
     * The activity stays referenced for as long as the listener does.
     */
    private final IpsMapActivity owner;

    private GroupClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity owner) {
        return new GroupClickBridge(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity.onGroupClick(owner, view);
    }
}
