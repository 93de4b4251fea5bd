/*
 * Forwards a dialog button click, with the dialog and button index, to the static
 * IpsMapActivity.onIpsMapDialogConfirm; no activity is captured, so one shared instance from
 * getInstance is reused.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class IpsMapDialogConfirmListener
        implements DialogInterface.OnClickListener {
    private static final IpsMapDialogConfirmListener instance = new IpsMapDialogConfirmListener();

    private IpsMapDialogConfirmListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onIpsMapDialogConfirm(dialogInterface, n);
    }
}
