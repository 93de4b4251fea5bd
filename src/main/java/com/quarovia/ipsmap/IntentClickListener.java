/*
 * Builds dialog click listeners that hold an activity and an intent. Each click passes both, with
 * the dialog and the button index, to IpsMapSDK.access$4300.
 */
package com.quarovia.ipsmap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class IntentClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final Intent intent;

    private IntentClickListener(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * Each call makes a new listener, so different dialogs or buttons can each carry their own
     * activity and intent.
     */
    public static DialogInterface.OnClickListener create(Activity activity, Intent intent) {
        return new IntentClickListener(activity, intent);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        IpsMapSDK.access$4300(activity, intent, dialogInterface, which);
    }

}
