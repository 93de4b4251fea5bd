/*
 * Click handler for the cancel button of a JoinDialog; it only dismisses the dialog, so no entered
 * code reaches the code listener.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class JoinCancelClickListener implements View.OnClickListener {
    private final JoinDialog joinDialog;

    private JoinCancelClickListener(JoinDialog joinDialog) {
        this.joinDialog = joinDialog;
    }

    public static View.OnClickListener create(JoinDialog joinDialog) {
        return new JoinCancelClickListener(joinDialog);
    }

    @Override
    public void onClick(View view) {
        joinDialog.dismiss();
    }
}
