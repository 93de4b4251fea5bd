package com.quarovia.ipsmap.ui.activity;

/**
 * Calls handleRunThird on IpsMapActivity$24. The second and third bridges differ only in their
 * target.
 */
final class RunBridge24Third implements Runnable {
    private final IpsMapActivity$24 owner;

    private RunBridge24Third(final IpsMapActivity$24 owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity$24 owner) {
        return new RunBridge24Third(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$24.handleRunThird(owner);
    }
}
