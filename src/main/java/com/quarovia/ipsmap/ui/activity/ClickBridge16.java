package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards each click to IpsMapActivity$16.handleClick, passing the owner fixed at creation and
 * the clicked view.
 */
final class ClickBridge16 implements View.OnClickListener {
    private final IpsMapActivity$16 owner;

    private ClickBridge16(final IpsMapActivity$16 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final IpsMapActivity$16 owner) {
        return new ClickBridge16(owner);
    }

    @Override
    public void onClick(final View view) {
        IpsMapActivity$16.handleClick(owner, view);
    }
}
