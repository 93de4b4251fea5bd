/*
 * Bridges ValueSelector value changes to the activity: each new int value is passed, with the
 * activity captured by create, to IpsMapActivity.onIpsMapIntValue.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.ValueSelector;

final class IpsMapIntValueListener
        implements ValueSelector.IntValueListener {
    private final IpsMapActivity activity;

    private IpsMapIntValueListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static ValueSelector.IntValueListener create(IpsMapActivity activity) {
        return new IpsMapIntValueListener(activity);
    }

    @Override
    public void onValueChanged(int n) {
        IpsMapActivity.onIpsMapIntValue(this.activity, n);
    }
}
