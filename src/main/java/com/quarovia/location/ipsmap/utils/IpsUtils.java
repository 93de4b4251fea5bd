/*
 * Holds the application context given to init and uses it for the device ID; init must run before
 * getDeviceID. The walking-time text needs no setup.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 室内地图的公共工具：步行耗时文字、设备 ID
 */
public class IpsUtils {

    // 步行速度，米/分钟
    private static final int WALK_METERS_PER_MINUTE = 72;

    private static Context context;

    private IpsUtils() {
    }

    public static void init(Context ctx) {
        // Keeping the application context avoids holding an Activity in a static field.
        context = ctx.getApplicationContext();
    }

    // 按步行速度估算耗时，不足一分钟按一分钟算
    public static String getDistanceTime(int meters) {
        // Ceiling division: 150 m gives 221 / 72 = 3 minutes, and 5000 m gives 70 minutes, shown
        // as 1小时10分钟.
        int minutes = (meters + WALK_METERS_PER_MINUTE - 1) / WALK_METERS_PER_MINUTE;
        if (minutes < 1) {
            minutes = 1;
        }
        if (minutes < 60) {
            return minutes + "分钟";
        }
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    // 足迹（Background）按设备记录，用系统的 ANDROID_ID
    public static String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
