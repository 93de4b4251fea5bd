package com.quarovia.ipsmap.ui.activity;

/**
 * A separate Runnable for IpsMapActivity$24 that calls handleRunSecond rather than handleRun.
 */
final class RunBridge24Second implements Runnable {
    private final IpsMapActivity$24 owner;

    private RunBridge24Second(final IpsMapActivity$24 owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity$24 owner) {
        return new RunBridge24Second(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$24.handleRunSecond(owner);
    }
}
