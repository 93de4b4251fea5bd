package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable forwarding to IpsMapActivity$26.handleRun with the owner given to create.
 */
final class RunBridge26 implements Runnable {
    private final IpsMapActivity$26 owner;

    private RunBridge26(final IpsMapActivity$26 owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity$26 owner) {
        return new RunBridge26(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$26.handleRun(owner);
    }
}
