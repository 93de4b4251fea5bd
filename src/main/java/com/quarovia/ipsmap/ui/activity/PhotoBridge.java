package com.quarovia.ipsmap.ui.activity;

import com.quarovia.location.ipsmap.model.bean.PhotoData;

/**
 * Runnable carrying the PhotoData given at creation. Each run passes that same photo to
 * onShowFloorPhoto.
 */
final class PhotoBridge implements Runnable {
    private final IpsMapActivity owner;
    private final PhotoData photo;

    private PhotoBridge(final IpsMapActivity owner, final PhotoData photo) {
        this.owner = owner;
        this.photo = photo;
    }

    public static Runnable create(final IpsMapActivity owner, final PhotoData photo) {
        return new PhotoBridge(owner, photo);
    }

    @Override
    public void run() {
        IpsMapActivity.onShowFloorPhoto(owner, photo);
    }
}
