/*
 * Routes a view click to IpsMapActivity.onInitViewSecondClick, supplying the activity captured by
 * create and the clicked view; each create call returns a fresh listener bound to that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class InitViewSecondClickListener
        implements View.OnClickListener {
    private final IpsMapActivity activity;

    private InitViewSecondClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new InitViewSecondClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.onInitViewSecondClick(this.activity, view);
    }
}
