/*
 * Thin wrappers that pass the tag and message straight to android.util.Log at debug and error
 * level.
 */
package com.quarovia.location.ipsmap.utils;

import android.util.Log;

/**
 * Log 工具类：统一输出调试和错误日志
 */
public class L {

    private L() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
