/*
 * Receives a recognized speech string from the base activity's speech flow and passes it, with the
 * activity captured by create, to IpsMapActivity.onSpeechResult without changing it.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.base.BaseActivity;

final class SpeechResultListener
        implements BaseActivity.OnStringListener {
    private final IpsMapActivity activity;

    private SpeechResultListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static BaseActivity.OnStringListener create(IpsMapActivity activity) {
        return new SpeechResultListener(activity);
    }

    @Override
    public void onSpeechResult(String string) {
        IpsMapActivity.onSpeechResult(this.activity, string);
    }
}
