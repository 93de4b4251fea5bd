/*
 * Opens the SMS composer with the text prefilled and no recipient.
 */
package com.quarovia.ipsmap.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 分享到短信：打开短信编辑界面，内容预先填好
 */
public class ShareHandler {

    public void shareToMsg(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        if (!(context instanceof android.app.Activity)) {
            // Android needs this flag to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
