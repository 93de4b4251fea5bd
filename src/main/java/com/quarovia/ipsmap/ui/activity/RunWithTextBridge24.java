/*
 * Runnable that passes an owner and a string, both fixed at creation, to
 * MapLoadStatusCallback.handleRunWithText.
 */
package com.quarovia.ipsmap.ui.activity;

final class RunWithTextBridge24 implements Runnable {
    private final MapLoadStatusCallback owner;
    private final String text;

    private RunWithTextBridge24(final MapLoadStatusCallback owner, final String text) {
        this.owner = owner;
        this.text = text;
    }

    public static Runnable create(final MapLoadStatusCallback owner, final String text) {
        return new RunWithTextBridge24(owner, text);
    }

    @Override
    public void run() {
        // The text is forwarded unchecked, so null or empty strings reach the handler as given.
        MapLoadStatusCallback.handleRunWithText(owner, text);
    }
}
