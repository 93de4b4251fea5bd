/*
 * Provides one shared dialog click listener that passes every click, with its dialog and button
 * index, to IpsMapSDK.access$8600.
 */
package com.quarovia.ipsmap;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {}

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        IpsMapSDK.access$8600(dialogInterface, i);
    }

}
