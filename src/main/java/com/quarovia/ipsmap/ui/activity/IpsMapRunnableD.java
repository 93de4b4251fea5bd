package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runIpsMapTaskD with the captured activity whenever run.
 */
final class IpsMapRunnableD
        implements Runnable {
    private final IpsMapActivity activity;

    private IpsMapRunnableD(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new IpsMapRunnableD(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runIpsMapTaskD(this.activity);
    }
}
