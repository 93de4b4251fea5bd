/*
 * Bridges NavTipPopup volume changes to the activity: the boolean it reports is passed, with the
 * activity captured by create, to IpsMapActivity.onIpsMapToggle.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.NavTipPopup;

final class IpsMapToggleListener
        implements NavTipPopup.VolumeListener {
    private final IpsMapActivity activity;

    private IpsMapToggleListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static NavTipPopup.VolumeListener create(IpsMapActivity activity) {
        return new IpsMapToggleListener(activity);
    }

    @Override
    public void onVolumeChanged(boolean bl) {
        IpsMapActivity.onIpsMapToggle(this.activity, bl);
    }
}
