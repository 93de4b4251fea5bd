/*
 * Adapts a dialog button click into a call to IpsMapActivity.onBackPressOk, passing the activity
 * captured by create together with the dialog and the index of the clicked button.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class BackPressOkListener
        implements DialogInterface.OnClickListener {
    private final IpsMapActivity activity;

    private BackPressOkListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity activity) {
        return new BackPressOkListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onBackPressOk(this.activity, dialogInterface, n);
    }
}
