package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.adapter.OnItemClickListener;

/**
 * An item click from the adapter goes to onGroupItemClick. The position is forwarded without
 * any bounds check.
 */
final class GroupItemClickBridge implements OnItemClickListener {
    private final IpsMapActivity owner;

    private GroupItemClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static OnItemClickListener create(final IpsMapActivity owner) {
        return new GroupItemClickBridge(owner);
    }

    @Override
    public void onItemClick(final int position) {
        IpsMapActivity.onGroupItemClick(owner, position);
    }
}
