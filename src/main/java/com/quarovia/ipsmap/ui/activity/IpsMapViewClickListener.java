/*
 * Routes a view click to IpsMapActivity.onIpsMapViewClick, passing the activity captured by create
 * and the clicked view; each create call returns a new listener.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class IpsMapViewClickListener
        implements View.OnClickListener {
    private final IpsMapActivity activity;

    private IpsMapViewClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new IpsMapViewClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.onIpsMapViewClick(this.activity, view);
    }
}
