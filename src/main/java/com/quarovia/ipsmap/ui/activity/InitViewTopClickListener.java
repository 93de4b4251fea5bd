/*
 * Routes a view click to IpsMapActivity.onInitViewTopClick, passing the activity captured by
 * create and the clicked view; each create call returns a new listener for that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class InitViewTopClickListener
        implements View.OnClickListener {
    private final IpsMapActivity activity;

    private InitViewTopClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new InitViewTopClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.onInitViewTopClick(this.activity, view);
    }
}
