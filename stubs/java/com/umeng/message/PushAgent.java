// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which is not served and whose push
// service is not rebuilt. A plain replacement of the members the app calls: it keeps the
// do-not-disturb window and the device's aliases in its own preferences ("umeng_push_standin"), the
// way the SDK keeps them on the device; nothing is pushed.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    /** Its state lives in the preferences, so each call may hand out a fresh agent on them. */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /** No pushes between start and end (hours 0-23); all zeros turns do-not-disturb off, as in the SDK. */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23
                || startMinute < 0 || startMinute > 59 || endMinute < 0 || endMinute > 59) {
            throw new IllegalArgumentException("no-disturb time out of range");
        }
        prefs.edit().putString("no_disturb", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
    }

    /** Removes the alias of a type from this device; like the SDK it blocks, so call it off the main thread. */
    public boolean removeAlias(String alias, String aliasType) throws Exception {
        if (alias == null || aliasType == null) {
            throw new Exception("alias and type are required");
        }
        prefs.edit().remove("alias_" + aliasType).apply();
        return true;
    }
}
