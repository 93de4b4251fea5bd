/*
 * Adapts a dialog button click into a call to IpsMapActivity.onBackPressCancel, passing the
 * activity captured by create along with the dialog and the clicked button index.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class BackPressCancelListener
        implements DialogInterface.OnClickListener {
    private final IpsMapActivity activity;

    private BackPressCancelListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity activity) {
        return new BackPressCancelListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onBackPressCancel(this.activity, dialogInterface, n);
    }
}
