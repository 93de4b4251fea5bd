package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.base.BaseActivity;

/**
 * Each recognised speech text is handed to handleSpeechResult with the owner. Empty or null strings
 * are not filtered here.
 */
final class SpeechResultBridge implements BaseActivity.OnStringListener {
    private final IpsSearchActivity owner;

    private SpeechResultBridge(final IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static BaseActivity.OnStringListener create(final IpsSearchActivity owner) {
        return new SpeechResultBridge(owner);
    }

    @Override
    public void onSpeechResult(final String query) {
        IpsSearchActivity.handleSpeechResult(owner, query);
    }
}
