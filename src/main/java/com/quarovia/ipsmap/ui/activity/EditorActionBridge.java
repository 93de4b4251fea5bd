/*
 * Lets the static handler in IpsSearchActivity act as the search field's editor action listener,
 * with the owner captured once at creation.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Routes editor actions from the search field to handleEditorAction on the search activity owner.
 */
final class EditorActionBridge implements TextView.OnEditorActionListener {
    private final IpsSearchActivity owner;

    private EditorActionBridge(final IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static TextView.OnEditorActionListener create(final IpsSearchActivity owner) {
        return new EditorActionBridge(owner);
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // The handler's boolean goes back to the TextView unchanged, and under the Android
        // contract true marks the action as consumed.
        return IpsSearchActivity.handleEditorAction(owner, view, actionId, event);
    }
}
