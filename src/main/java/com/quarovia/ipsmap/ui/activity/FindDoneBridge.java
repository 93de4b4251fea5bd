/*
 * Turns a Parse query result of LocationShare records into a call on
 * IpsMapActivity.onGroupShareLoaded, tagged with a group id bound at creation.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.quarovia.location.ipsmap.model.parse.LocationShare;

import java.util.List;

final class FindDoneBridge implements FindCallback<LocationShare> {
    private final IpsMapActivity owner;
    /**
     * Kept per bridge so that a result arriving later is still matched to the group it was created
     * for.
     */
    private final String groupId;

    private FindDoneBridge(final IpsMapActivity owner, final String groupId) {
        this.owner = owner;
        this.groupId = groupId;
    }

    public static FindCallback<LocationShare> create(final IpsMapActivity owner, final String groupId) {
        return new FindDoneBridge(owner, groupId);
    }

    /**
     * Parse passes a null e on success. The list and e are forwarded as they come.
     */
    @Override
    public void done(final List<LocationShare> list, final ParseException e) {
        IpsMapActivity.onGroupShareLoaded(owner, groupId, list, e);
    }
}
