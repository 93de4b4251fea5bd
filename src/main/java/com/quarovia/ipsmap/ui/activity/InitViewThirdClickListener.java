/*
 * Routes a view click to IpsMapActivity.onInitViewThirdClick, passing the activity captured by
 * create and the clicked view; each create call returns a new listener for that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class InitViewThirdClickListener
        implements View.OnClickListener {
    private final IpsMapActivity activity;

    private InitViewThirdClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new InitViewThirdClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.onInitViewThirdClick(this.activity, view);
    }
}
