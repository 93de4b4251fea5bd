/*
 * Click handler that closes the ConfirmCenterDialog passed to its constructor and takes no other
 * action on click.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;

class StartPointCancelListener
    implements android.view.View.OnClickListener {

    final MapLocationListener listener;
    final ConfirmCenterDialog dialog;

    StartPointCancelListener(MapLocationListener listener, ConfirmCenterDialog confirmcenterdialog) {
        this.listener = listener;
        dialog = confirmcenterdialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
