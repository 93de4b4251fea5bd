package com.ralvovo.gulou.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;

/**
 * Umeng push for the logged-in user: the device is known to the push service by an alias (the
 * phone) of a type (the hospital abbreviation, or "unbind").
 */
public class UmengPushUtil {
    private static final String TAG = UmengPushUtil.class.getSimpleName();
    private final PushAgent pushAgent;

    public UmengPushUtil(Context context) {
        pushAgent = PushAgent.getInstance(context);
    }

    /**
     * Drops the alias so a logged-out device gets no more pushes for that user. The push SDK call
     * blocks, so it runs on a worker thread; a failure is only logged.
     */
    public void removeAliasandtype(final String alias, final String aliasType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "removeAlias " + alias + "/" + aliasType + ": " + pushAgent.removeAlias(alias, aliasType));
                } catch (Exception e) {
                    Log.e(TAG, "removeAlias failed", e);
                }
            }
        }).start();
    }
}
