package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls MapFloorChangedListener.handleRun with its owner each time it runs. It keeps no
 * other state.
 */
final class RunBridge18 implements Runnable {
    private final MapFloorChangedListener owner;

    private RunBridge18(final MapFloorChangedListener owner) {
        this.owner = owner;
    }

    public static Runnable create(final MapFloorChangedListener owner) {
        return new RunBridge18(owner);
    }

    @Override
    public void run() {
        MapFloorChangedListener.handleRun(owner);
    }
}
