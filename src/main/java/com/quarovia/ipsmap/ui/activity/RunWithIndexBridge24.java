/*
 * Runnable that calls MapLoadStatusCallback.handleRunWithIndex with an owner and an int index,
 * both fixed at creation.
 */
package com.quarovia.ipsmap.ui.activity;

final class RunWithIndexBridge24 implements Runnable {
    private final MapLoadStatusCallback owner;
    /**
     * An int copied at creation, so every run passes the same index.
     */
    private final int index;

    private RunWithIndexBridge24(final MapLoadStatusCallback owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    public static Runnable create(final MapLoadStatusCallback owner, final int index) {
        return new RunWithIndexBridge24(owner, index);
    }

    @Override
    public void run() {
        MapLoadStatusCallback.handleRunWithIndex(owner, index);
    }
}
