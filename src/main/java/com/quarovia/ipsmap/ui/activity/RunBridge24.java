package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable forwarding to MapLoadStatusCallback.handleRun. Running it more than once repeats the call.
 */
final class RunBridge24 implements Runnable {
    private final MapLoadStatusCallback owner;

    private RunBridge24(final MapLoadStatusCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(final MapLoadStatusCallback owner) {
        return new RunBridge24(owner);
    }

    @Override
    public void run() {
        MapLoadStatusCallback.handleRun(owner);
    }
}
