package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runIpsMapTaskA with the captured activity whenever run.
 */
final class IpsMapRunnableA
        implements Runnable {
    private final IpsMapActivity activity;

    private IpsMapRunnableA(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new IpsMapRunnableA(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runIpsMapTaskA(this.activity);
    }
}
