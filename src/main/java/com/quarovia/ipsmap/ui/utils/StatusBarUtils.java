/*
 * Sets the status bar's colour and layout through window flags, branching by API level: 21 and up
 * use setStatusBarColor, 23 and up can also switch to dark status bar icons, and below 21 only the
 * translucent flag is used.
 */
package com.quarovia.ipsmap.ui.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色和样式
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** 内容画到状态栏下面，状态栏透明 */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Replaces all system UI flags, so content is laid out under the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour 0 is fully transparent.
            window.setStatusBarColor(0);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 透明状态栏；dark 为 true 时状态栏文字用深色（API 23 起） */
    public static void setStatusBarStyle(Activity activity, boolean dark) {
        // Must run first: it resets the system UI flags, which would drop the light-status-bar
        // flag set below.
        setTranslucentStatus(activity);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** 状态栏设为纯色，内容在状态栏下方 */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** 只改状态栏颜色，不改窗口标志 */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Takes effect only if the window already draws system bar backgrounds, as after
            // setTranslucentStatus or setColor.
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
