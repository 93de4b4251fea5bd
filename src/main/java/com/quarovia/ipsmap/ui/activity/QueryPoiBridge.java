package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls onQueryPoiSuccess on the owner. It passes no result data.
 */
final class QueryPoiBridge implements Runnable {
    private final IpsMapActivity owner;

    private QueryPoiBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity owner) {
        return new QueryPoiBridge(owner);
    }

    @Override
    public void run() {
        IpsMapActivity.onQueryPoiSuccess(owner);
    }
}
