package com.quarovia.ipsmap.ui.activity;

/**
 * Stateless shared instance that calls onShowFloorPhotoDismiss with no owner or arguments.
 */
final class PhotoDismissBridge implements Runnable {
    private static final PhotoDismissBridge instance = new PhotoDismissBridge();

    private PhotoDismissBridge() {
    }

    public static Runnable getInstance() {
        return instance;
    }

    @Override
    public void run() {
        IpsMapActivity.onShowFloorPhotoDismiss();
    }
}
