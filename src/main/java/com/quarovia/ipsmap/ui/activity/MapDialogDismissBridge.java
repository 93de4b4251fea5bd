package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

/**
 * Holds no state, so a single shared instance is reused, and onMapDialogDismiss receives no
 * owner.
 */
final class MapDialogDismissBridge implements DialogInterface.OnClickListener {
    private static final MapDialogDismissBridge instance = new MapDialogDismissBridge();

    private MapDialogDismissBridge() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IpsMapActivity.onMapDialogDismiss(dialog, which);
    }
}
