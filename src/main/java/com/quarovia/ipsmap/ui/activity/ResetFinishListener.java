/*
 * Called back when the SAILS engine finishes a reset, and then calls IpsMapActivity.onResetFinish
 * with the activity captured by create; each create call makes a new callback.
 */
package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILS;

final class ResetFinishListener
        implements SAILS.OnResetFinishCallback {
    private final IpsMapActivity activity;

    private ResetFinishListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static SAILS.OnResetFinishCallback create(IpsMapActivity activity) {
        return new ResetFinishListener(activity);
    }

    @Override
    public void onFinishReset() {
        IpsMapActivity.onResetFinish(this.activity);
    }
}
