/*
 * Each create call returns a new wrapper around the given activity, typed only as Runnable,
 * because the constructor is private.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runLocatingHint with the captured activity whenever run.
 */
final class LocatingHintRunnable
        implements Runnable {
    /**
     * Set once at construction and not checked for null, so whatever is passed reaches
     * runLocatingHint as it is.
     */
    private final IpsMapActivity activity;

    private LocatingHintRunnable(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new LocatingHintRunnable(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runLocatingHint(this.activity);
    }
}
