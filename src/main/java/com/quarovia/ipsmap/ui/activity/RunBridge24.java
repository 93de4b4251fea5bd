package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable forwarding to IpsMapActivity$24.handleRun. Running it more than once repeats the call.
 */
final class RunBridge24 implements Runnable {
    private final IpsMapActivity$24 owner;

    private RunBridge24(final IpsMapActivity$24 owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity$24 owner) {
        return new RunBridge24(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$24.handleRun(owner);
    }
}
