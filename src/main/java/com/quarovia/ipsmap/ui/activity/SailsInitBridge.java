package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls onSailsInit on the owner each time it runs.
 */
final class SailsInitBridge implements Runnable {
    private final IpsMapActivity owner;

    private SailsInitBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity owner) {
        return new SailsInitBridge(owner);
    }

    @Override
    public void run() {
        IpsMapActivity.onSailsInit(owner);
    }
}
