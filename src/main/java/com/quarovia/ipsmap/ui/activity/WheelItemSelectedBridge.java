package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;

/**
 * Forwards the picker, the selected data and the position to onWheelItemSelected. The data
 * arrives untyped, as Object, so the handler must cast it.
 */
final class WheelItemSelectedBridge implements WheelPicker.OnItemSelectedListener {
    private final IpsMapActivity owner;

    private WheelItemSelectedBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static WheelPicker.OnItemSelectedListener create(final IpsMapActivity owner) {
        return new WheelItemSelectedBridge(owner);
    }

    @Override
    public void onItemSelected(final WheelPicker picker, final Object data, final int position) {
        IpsMapActivity.onWheelItemSelected(owner, picker, data, position);
    }
}
