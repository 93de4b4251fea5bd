package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.base.BaseActivity;

/**
 * Each string received is handed to handleSpeechResult with the owner. Empty or null strings are
 * not filtered here.
 */
final class SearchHistoryBridge implements BaseActivity.OnStringListener {
    private final IpsSearchActivity owner;

    private SearchHistoryBridge(final IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static BaseActivity.OnStringListener create(final IpsSearchActivity owner) {
        return new SearchHistoryBridge(owner);
    }

    @Override
    public void onSpeechResult(final String query) {
        IpsSearchActivity.handleSpeechResult(owner, query);
    }
}
