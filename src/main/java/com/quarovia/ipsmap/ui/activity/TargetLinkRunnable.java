/*
 * Wraps one IpsMapActivity in a Runnable so that each run calls runTargetLink on it; outside this
 * class, create is the only way to build one.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runTargetLink with the captured activity whenever run.
 */
final class TargetLinkRunnable
        implements Runnable {
    private final IpsMapActivity activity;

    private TargetLinkRunnable(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new TargetLinkRunnable(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runTargetLink(this.activity);
    }
}
