/*
 * Runs when the dialog it is attached to is dismissed, forwarding that dialog and the activity
 * captured by create to IpsMapActivity.onIpsMapDismiss; each create call makes a new listener.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class IpsMapDismissListener
        implements DialogInterface.OnDismissListener {
    private final IpsMapActivity activity;

    private IpsMapDismissListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(IpsMapActivity activity) {
        return new IpsMapDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        IpsMapActivity.onIpsMapDismiss(this.activity, dialogInterface);
    }
}
