package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards each click to MapLocationListener.handleClick, passing the owner fixed at creation and
 * the clicked view.
 */
final class ClickBridge16 implements View.OnClickListener {
    private final MapLocationListener owner;

    private ClickBridge16(final MapLocationListener owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final MapLocationListener owner) {
        return new ClickBridge16(owner);
    }

    @Override
    public void onClick(final View view) {
        MapLocationListener.handleClick(owner, view);
    }
}
