/*
 * Click listener for the share panel's cancel view that closes the given ShareDialog; the factory
 * hides the constructor, and the dismissal also notifies that dialog's cancel listener.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final ShareDialog shareDialog;
    private CancelClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }
    public static View.OnClickListener create(ShareDialog shareDialog) {
        return new CancelClickListener(shareDialog);

    }
    @Override
    public void onClick(View v) {
        shareDialog.dismiss();
    }
}
