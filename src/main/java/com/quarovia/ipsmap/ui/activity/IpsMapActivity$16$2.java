package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;

/**
 * Cancel handler for the start-point dialog.
 */
class IpsMapActivity$16$2
    implements android.view.View.OnClickListener {

    final IpsMapActivity$16 this$1;
    final ConfirmCenterDialog val$dialog;

    IpsMapActivity$16$2(IpsMapActivity$16 listener, ConfirmCenterDialog confirmcenterdialog) {
        this$1 = listener;
        val$dialog = confirmcenterdialog;
    }

    @Override
    public void onClick(View view) {
        // Only closes the dialog. The start point typed in the top box is kept as it is.
        val$dialog.dismiss();
    }
}
