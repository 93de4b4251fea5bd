/*
 * Routes a view click to IpsMapActivity.onIpsMapClick with the activity captured by create and the
 * clicked view; each create call returns a separate listener.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class IpsMapClickListener
        implements View.OnClickListener {
    private final IpsMapActivity activity;

    private IpsMapClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new IpsMapClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.onIpsMapClick(this.activity, view);
    }
}
