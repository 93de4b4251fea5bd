/*
 * Adapter that passes each checked-state change of a checkbox straight to a
 * NavTipPopup.VolumeListener, with true meaning checked; the listener must not be null.
 */
package com.quarovia.ipsmap.ui.widget;

import android.widget.CompoundButton;

final class VolumeCheckListener implements CompoundButton.OnCheckedChangeListener {
  private final NavTipPopup.VolumeListener listener;

  private VolumeCheckListener(NavTipPopup.VolumeListener listener) {
    this.listener = listener;
  }

  public static CompoundButton.OnCheckedChangeListener create(NavTipPopup.VolumeListener listener) {
    return new VolumeCheckListener(listener);
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        listener.onVolumeChanged(isChecked);
  }

}
