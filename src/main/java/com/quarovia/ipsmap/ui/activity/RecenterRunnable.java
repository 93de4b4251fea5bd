package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runRecenter with the captured activity whenever run.
 */
final class RecenterRunnable
        implements Runnable {
    private final IpsMapActivity activity;

    private RecenterRunnable(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new RecenterRunnable(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runRecenter(this.activity);
    }
}
