/*
 * Forwards a dialog button click, with the dialog and button index, to the static
 * IpsMapActivity.onBackPressNeutral; having no fields, one shared instance from getInstance serves
 * every caller.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class BackPressNeutralListener
        implements DialogInterface.OnClickListener {
    private static final BackPressNeutralListener instance = new BackPressNeutralListener();

    private BackPressNeutralListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        IpsMapActivity.onBackPressNeutral(dialogInterface, n);
    }
}
