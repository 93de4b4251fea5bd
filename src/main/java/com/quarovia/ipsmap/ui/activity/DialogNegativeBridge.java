/*
 * Binds the all-projects activity and a project name to a dialog button listener, so a click
 * reaches onDialogNegative with the dialog, the pressed button id and that name.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class DialogNegativeBridge implements DialogInterface.OnClickListener {
    private final IpsMapAllProjectsActivity owner;
    /**
     * Fixed at creation, so every click on this listener reports the same project.
     */
    private final String projectName;

    private DialogNegativeBridge(final IpsMapAllProjectsActivity owner, final String projectName) {
        this.owner = owner;
        this.projectName = projectName;
    }

    public static DialogInterface.OnClickListener create(final IpsMapAllProjectsActivity owner, final String projectName) {
        return new DialogNegativeBridge(owner, projectName);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        IpsMapAllProjectsActivity.onDialogNegative(owner, projectName, dialog, which);
    }
}
