package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity$18.handleRun with its owner each time it runs. It keeps no
 * other state.
 */
final class RunBridge18 implements Runnable {
    private final IpsMapActivity$18 owner;

    private RunBridge18(final IpsMapActivity$18 owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity$18 owner) {
        return new RunBridge18(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$18.handleRun(owner);
    }
}
