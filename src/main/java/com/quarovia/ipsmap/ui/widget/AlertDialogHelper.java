/*
 * Builds a confirm dialog, or a confirm-and-cancel dialog, and shows it as soon as the helper is
 * constructed, so callers keep the helper only to query or dismiss it.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.quarovia.ipsmap.R;

public class AlertDialogHelper {

    private AlertDialog dialog;

    public boolean isShowing(){
        // Both constructors assign the dialog through Builder.show(), which creates and displays
        // it, so this needs no null check.
        return dialog.isShowing();
    }

    public AlertDialogHelper(Context context, String title, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        this.dialog = new AlertDialog.Builder(context)
                .setTitle(title)

                .setPositiveButton(R.string.ipsmap_confirm, confirmListener)
                .setNegativeButton(R.string.ipsmap_cancel, cancelListener)
                .show();
    }

    public AlertDialogHelper(Context context, String title, DialogInterface.OnClickListener confirmListener) {
        this.dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(R.string.ipsmap_confirm, confirmListener)

                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
