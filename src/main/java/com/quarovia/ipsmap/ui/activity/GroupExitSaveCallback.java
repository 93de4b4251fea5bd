/*
 * Receives the completion of a Parse save and hands the resulting ParseException, which Parse
 * passes as null on success, to IpsMapActivity.onGroupExitSaved along with the activity given to
 * create.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class GroupExitSaveCallback
        implements SaveCallback {
    private final IpsMapActivity activity;

    private GroupExitSaveCallback(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static SaveCallback create(IpsMapActivity activity) {
        return new GroupExitSaveCallback(activity);
    }

    @Override
    public void done(ParseException parseException) {
        IpsMapActivity.onGroupExitSaved(this.activity, parseException);
    }
}
