package com.quarovia.ipsmap.ui.activity;

/**
 * Calls handleRunThird on MapLoadStatusCallback. The second and third bridges differ only in their
 * target.
 */
final class RunBridge24Third implements Runnable {
    private final MapLoadStatusCallback owner;

    private RunBridge24Third(final MapLoadStatusCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(final MapLoadStatusCallback owner) {
        return new RunBridge24Third(owner);
    }

    @Override
    public void run() {
        MapLoadStatusCallback.handleRunThird(owner);
    }
}
