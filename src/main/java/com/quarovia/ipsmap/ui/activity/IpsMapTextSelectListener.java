/*
 * Bridges JoinDialog code entry to the activity: the entered string is passed, with the activity
 * captured by create, to IpsMapActivity.onIpsMapTextSelect without any checking here.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.JoinDialog;

final class IpsMapTextSelectListener
        implements JoinDialog.CodeListener {
    private final IpsMapActivity activity;

    private IpsMapTextSelectListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static JoinDialog.CodeListener create(IpsMapActivity activity) {
        return new IpsMapTextSelectListener(activity);
    }

    @Override
    public void onCodeEntered(String string) {
        IpsMapActivity.onIpsMapTextSelect(this.activity, string);
    }
}
