package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Save callback that forwards the groupId bound at creation and the save result e to
 * onQueryGroupInfoSuccess. The value of e is null on success.
 */
final class QueryGroupBridge implements SaveCallback {
    private final IpsMapActivity owner;
    private final String groupId;

    private QueryGroupBridge(final IpsMapActivity owner, final String groupId) {
        this.owner = owner;
        this.groupId = groupId;
    }

    public static SaveCallback create(final IpsMapActivity owner, final String groupId) {
        return new QueryGroupBridge(owner, groupId);
    }

    @Override
    public void done(final ParseException e) {
        IpsMapActivity.onQueryGroupInfoSuccess(owner, groupId, e);
    }
}
