package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runIpsMapTaskB with the captured activity whenever run.
 */
final class IpsMapRunnableB
        implements Runnable {
    private final IpsMapActivity activity;

    private IpsMapRunnableB(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new IpsMapRunnableB(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runIpsMapTaskB(this.activity);
    }
}
