package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Save callback that forwards the groupId bound at creation and the save result e to
 * onQueryGroupInfoSuccess20. The value of e is null on success.
 */
final class QueryGroupBridge20 implements SaveCallback {
    private final IpsMapActivity owner;
    private final String groupId;

    private QueryGroupBridge20(final IpsMapActivity owner, final String groupId) {
        this.owner = owner;
        this.groupId = groupId;
    }

    public static SaveCallback create(final IpsMapActivity owner, final String groupId) {
        return new QueryGroupBridge20(owner, groupId);
    }

    @Override
    public void done(final ParseException e) {
        IpsMapActivity.onQueryGroupInfoSuccess20(owner, groupId, e);
    }
}
