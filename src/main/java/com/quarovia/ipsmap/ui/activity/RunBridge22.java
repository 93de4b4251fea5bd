package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable forwarding to IpsMapActivity$22.handleRun. The owner is set once, and every run uses
 * it.
 */
final class RunBridge22 implements Runnable {
    private final IpsMapActivity$22 owner;

    private RunBridge22(final IpsMapActivity$22 owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity$22 owner) {
        return new RunBridge22(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$22.handleRun(owner);
    }
}
