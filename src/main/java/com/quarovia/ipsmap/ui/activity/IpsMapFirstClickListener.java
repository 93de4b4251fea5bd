/*
 * Routes a view click to IpsMapActivity.onIpsMapFirstClick, passing the activity captured by
 * create and the clicked view; each create call returns a new listener for that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class IpsMapFirstClickListener
        implements View.OnClickListener {
    private final IpsMapActivity activity;

    private IpsMapFirstClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new IpsMapFirstClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.onIpsMapFirstClick(this.activity, view);
    }
}
