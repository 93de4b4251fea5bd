/*
 * Stateless dialog button listener that sends every click to onDialogDismiss with only the dialog
 * and the button id, and no owner.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class DialogDismissBridge implements DialogInterface.OnClickListener {
    /**
     * Built once at class load and returned by every getInstance call.
     */
    private static final DialogDismissBridge instance = new DialogDismissBridge();

    private DialogDismissBridge() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IpsMapAllProjectsActivity.onDialogDismiss(dialog, which);
    }
}
