package com.quarovia.ipsmap.ui.activity;

import com.quarovia.location.ipsmap.utils.KeyboardChangeListener;

/**
 * Passes the show or hide flag and the keyboard height straight through to handleKeyboardChange on the
 * search activity owner.
 */
final class KeyboardChangeBridge implements KeyboardChangeListener.KeyBoardListener {
    private final IpsSearchActivity owner;

    private KeyboardChangeBridge(final IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static KeyboardChangeListener.KeyBoardListener create(final IpsSearchActivity owner) {
        return new KeyboardChangeBridge(owner);
    }

    @Override
    public void onKeyboardChange(final boolean isShow, final int keyboardHeight) {
        IpsSearchActivity.handleKeyboardChange(owner, isShow, keyboardHeight);
    }
}
