/*
 * Turns a dialog button click into a call to IpsMapActivity.onBackPressNegative with the activity
 * captured by create, the dialog and the button index; each create call makes a new listener.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class BackPressNegativeListener
        implements DialogInterface.OnClickListener {
    private final IpsMapActivity activity;

    private BackPressNegativeListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity activity) {
        return new BackPressNegativeListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onBackPressNegative(this.activity, dialogInterface, n);
    }
}
