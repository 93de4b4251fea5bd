/*
 * Lets the static NavigationRoutingListener.handleRun be passed wherever a Runnable is expected,
 * and it keeps no state besides its owner.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable forwarding to NavigationRoutingListener.handleRun with the owner given to create.
 */
final class RunBridge26 implements Runnable {
    private final NavigationRoutingListener owner;

    private RunBridge26(final NavigationRoutingListener owner) {
        this.owner = owner;
    }

    public static Runnable create(final NavigationRoutingListener owner) {
        return new RunBridge26(owner);
    }

    @Override
    public void run() {
        // Each run repeats the call, and nothing guards against running twice.
        NavigationRoutingListener.handleRun(owner);
    }
}
