/*
 * Forwards a dialog button click, with the dialog and button index, to the static
 * IpsMapActivity.onBackPressSkip; having no fields, one shared instance from getInstance serves
 * every caller.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class BackPressSkipListener
        implements DialogInterface.OnClickListener {
    private static final BackPressSkipListener instance = new BackPressSkipListener();

    private BackPressSkipListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onBackPressSkip(dialogInterface, n);
    }
}
