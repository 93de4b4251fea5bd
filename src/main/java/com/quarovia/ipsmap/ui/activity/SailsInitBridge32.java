package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls onSailsInit32 on the owner each time it runs.
 */
final class SailsInitBridge32 implements Runnable {
    private final IpsMapActivity owner;

    private SailsInitBridge32(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity owner) {
        return new SailsInitBridge32(owner);
    }

    @Override
    public void run() {
        IpsMapActivity.onSailsInit32(owner);
    }
}
