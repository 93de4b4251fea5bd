package com.quarovia.ipsmap.ui.activity;

/**
 * A separate Runnable for MapLoadStatusCallback that calls handleRunSecond rather than handleRun.
 */
final class RunBridge24Second implements Runnable {
    private final MapLoadStatusCallback owner;

    private RunBridge24Second(final MapLoadStatusCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(final MapLoadStatusCallback owner) {
        return new RunBridge24Second(owner);
    }

    @Override
    public void run() {
        MapLoadStatusCallback.handleRunSecond(owner);
    }
}
