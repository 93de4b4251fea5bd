package com.quarovia.ipsmap.ui.activity;

/**
 * Stateless shared instance that calls onShowFloorPhotoDismiss40 with no owner or arguments.
 */
final class PhotoDismissBridge40 implements Runnable {
    private static final PhotoDismissBridge40 instance = new PhotoDismissBridge40();

    private PhotoDismissBridge40() {
    }

    public static Runnable getInstance() {
        return instance;
    }

    @Override
    public void run() {
        IpsMapActivity.onShowFloorPhotoDismiss40();
    }
}
