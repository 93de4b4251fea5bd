/*
 * Routes a view click to IpsMapActivity.onInitViewFourthClick, supplying the activity captured by
 * create and the clicked view; each create call returns a fresh listener bound to that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class InitViewFourthClickListener
        implements View.OnClickListener {
    private final IpsMapActivity activity;

    private InitViewFourthClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new InitViewFourthClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.onInitViewFourthClick(this.activity, view);
    }
}
