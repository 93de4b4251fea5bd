/*
 * Keeps search history and the user's mobile number as strings in a private preferences file named
 * ipsmap.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 室内地图的本地存储：搜索历史、用户手机号
 */
public class SpUtils {

    private static final String NAME = "ipsmap";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_USER_MOBILE = "user_mobile";

    private SpUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getSearchHistoryJson(Context context) {
        // History is one JSON string; an absent key reads as the empty string.
        return sp(context).getString(KEY_SEARCH_HISTORY, "");
    }

    public static void setSearchHistory(Context context, String json) {
        // apply updates memory at once and writes to disk in the background, so the new value is
        // readable immediately.
        sp(context).edit().putString(KEY_SEARCH_HISTORY, json).apply();
    }

    public static String getUserMobile(Context context) {
        return sp(context).getString(KEY_USER_MOBILE, "");
    }

    /** null clears it */
    public static void setUserMobile(Context context, String mobile) {
        // A null value removes the key, after which getUserMobile returns the empty string.
        sp(context).edit().putString(KEY_USER_MOBILE, mobile).apply();
    }
}
