/*
 * Forwards a dialog button click, with the dialog and button index, to the static
 * IpsMapActivity.onBackPressDismiss; it holds no state, so every caller shares the one instance
 * from getInstance.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class BackPressDismissListener
        implements DialogInterface.OnClickListener {
    private static final BackPressDismissListener instance = new BackPressDismissListener();

    private BackPressDismissListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onBackPressDismiss(dialogInterface, n);
    }
}
