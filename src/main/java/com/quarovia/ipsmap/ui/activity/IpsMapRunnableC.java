package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runIpsMapTaskC with the captured activity whenever run.
 */
final class IpsMapRunnableC
        implements Runnable {
    private final IpsMapActivity activity;

    private IpsMapRunnableC(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new IpsMapRunnableC(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runIpsMapTaskC(this.activity);
    }
}
