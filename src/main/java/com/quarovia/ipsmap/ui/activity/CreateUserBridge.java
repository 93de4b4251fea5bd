package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * The isPublic flag and groupName are fixed at creation and passed, together with the save error,
 * to onCreateUserInGroup.
 */
final class CreateUserBridge implements SaveCallback {
    private final IpsMapActivity owner;
    private final boolean isPublic;
    private final String groupName;

    private CreateUserBridge(final IpsMapActivity owner, final boolean isPublic, final String groupName) {
        this.owner = owner;
        this.isPublic = isPublic;
        this.groupName = groupName;
    }

    public static SaveCallback create(final IpsMapActivity owner, final boolean isPublic, final String groupName) {
        return new CreateUserBridge(owner, isPublic, groupName);
    }

    /**
     * Parse passes a null e when the save succeeded.
     */
    @Override
    public void done(final ParseException e) {
        IpsMapActivity.onCreateUserInGroup(owner, isPublic, groupName, e);
    }
}
