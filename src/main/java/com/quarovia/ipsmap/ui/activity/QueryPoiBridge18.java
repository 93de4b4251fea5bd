package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable that calls onQueryPoiSuccess18 on the owner. It passes no result data.
 */
final class QueryPoiBridge18 implements Runnable {
    private final IpsMapActivity owner;

    private QueryPoiBridge18(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapActivity owner) {
        return new QueryPoiBridge18(owner);
    }

    @Override
    public void run() {
        IpsMapActivity.onQueryPoiSuccess18(owner);
    }
}
