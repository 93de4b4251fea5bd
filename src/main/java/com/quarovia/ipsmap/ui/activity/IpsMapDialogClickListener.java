/*
 * Adapts a dialog button click into a call to IpsMapActivity.onIpsMapDialogClick, handing over the
 * activity captured by create, the dialog and the clicked button index; each create call makes a
 * new listener.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class IpsMapDialogClickListener
        implements DialogInterface.OnClickListener {
    private final IpsMapActivity activity;

    private IpsMapDialogClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity activity) {
        return new IpsMapDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onIpsMapDialogClick(this.activity, dialogInterface, n);
    }
}
