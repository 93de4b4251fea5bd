/*
 * Passes the outcome of a Parse save, a ParseException that is null on success, to the static
 * IpsMapActivity.onGroupUpdateSaved; the single stateless instance is shared by all callers.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class GroupUpdateSaveCallback
        implements SaveCallback {
    private static final GroupUpdateSaveCallback instance = new GroupUpdateSaveCallback();

    private GroupUpdateSaveCallback() {
    }

    public static SaveCallback getInstance() {
        return instance;
    }

    @Override
    public void done(ParseException parseException) {
        IpsMapActivity.onGroupUpdateSaved(parseException);
    }
}
