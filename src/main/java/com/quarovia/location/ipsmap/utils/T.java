/*
 * Shows short and long toasts from anywhere through one static application Context, so init must
 * run before any show call.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类：用 IpsMapSDK 初始化时保存的应用 Context 弹出提示
 */
public class T {

    private static Context context;

    private T() {
    }

    public static void init(Context ctx) {
        // Keeps the application Context rather than ctx itself, so a passed Activity is not held
        // by the static field.
        context = ctx.getApplicationContext();
    }

    public static void showShort(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
