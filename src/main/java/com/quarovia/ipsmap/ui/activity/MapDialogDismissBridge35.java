package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

/**
 * Holds no state, so a single shared instance is reused, and onMapDialogDismiss35 receives no
 * owner.
 */
final class MapDialogDismissBridge35 implements DialogInterface.OnClickListener {
    private static final MapDialogDismissBridge35 instance = new MapDialogDismissBridge35();

    private MapDialogDismissBridge35() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IpsMapActivity.onMapDialogDismiss35(dialog, which);
    }
}
