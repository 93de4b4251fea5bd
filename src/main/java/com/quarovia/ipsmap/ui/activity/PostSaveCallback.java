/*
 * Receives the completion of a Parse save and passes the ParseException, null when Parse reports
 * success, to IpsMapActivity.onPostSaved together with the activity captured by create.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class PostSaveCallback
        implements SaveCallback {
    private final IpsMapActivity activity;

    private PostSaveCallback(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static SaveCallback create(IpsMapActivity activity) {
        return new PostSaveCallback(activity);
    }

    @Override
    public void done(ParseException parseException) {
        IpsMapActivity.onPostSaved(this.activity, parseException);
    }
}
