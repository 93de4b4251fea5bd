package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

/**
 * Binds a name to a dialog button. The dialog, the pressed button id and that name go to
 * onMapDialogClick.
 */
final class MapDialogBridge implements DialogInterface.OnClickListener {
    private final IpsMapActivity owner;
    private final String name;

    private MapDialogBridge(final IpsMapActivity owner, final String name) {
        this.owner = owner;
        this.name = name;
    }

    public static DialogInterface.OnClickListener create(final IpsMapActivity owner, final String name) {
        return new MapDialogBridge(owner, name);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IpsMapActivity.onMapDialogClick(owner, name, dialog, which);
    }
}
