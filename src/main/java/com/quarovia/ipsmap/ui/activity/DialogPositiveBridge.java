/*
 * Dialog button listener that pairs each click with the all-projects activity and a project name
 * bound at creation, then forwards all four values to onDialogPositive.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class DialogPositiveBridge implements DialogInterface.OnClickListener {
    private final IpsMapAllProjectsActivity owner;
    private final String projectName;

    private DialogPositiveBridge(final IpsMapAllProjectsActivity owner, final String projectName) {
        this.owner = owner;
        this.projectName = projectName;
    }

    public static DialogInterface.OnClickListener create(final IpsMapAllProjectsActivity owner, final String projectName) {
        return new DialogPositiveBridge(owner, projectName);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The argument order matches the negative bridge, and only the target handler differs.
        IpsMapAllProjectsActivity.onDialogPositive(owner, projectName, dialog, which);
    }
}
