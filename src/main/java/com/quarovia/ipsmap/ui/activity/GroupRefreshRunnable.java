/*
 * Wraps IpsMapActivity.runGroupRefresh as a Runnable bound to one activity, so that activity can
 * keep a single instance and both post and remove it on its handler.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls IpsMapActivity.runGroupRefresh with the captured activity whenever run.
 */
final class GroupRefreshRunnable
        implements Runnable {
    private final IpsMapActivity activity;

    private GroupRefreshRunnable(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new GroupRefreshRunnable(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.runGroupRefresh(this.activity);
    }
}
