package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.adapter.OnItemClickListener2;

/**
 * An item click from the adapter goes to onMyGroupItemClick24. The position is forwarded without
 * any bounds check.
 */
final class GroupItemClickBridge implements OnItemClickListener2 {
    private final IpsMapActivity owner;

    private GroupItemClickBridge(final IpsMapActivity owner) {
        this.owner = owner;
    }

    public static OnItemClickListener2 create(final IpsMapActivity owner) {
        return new GroupItemClickBridge(owner);
    }

    @Override
    public void onItemClick(final int position) {
        IpsMapActivity.onMyGroupItemClick24(owner, position);
    }
}
