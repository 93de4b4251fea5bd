/*
 * Formats a date as a day string and shifts dates by whole days.
 */
package com.quarovia.location.ipsmap.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化和日期加减
 */
public class DateUtils {

    private DateUtils() {
    }

    // 足迹按天分组用的日期文字
    public static String getSimpleDate2(Date date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    // date 加 days 天（负数为往前）
    public static Date dateDiff(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Rolls across month ends: the last day of a 31-day month plus 1 gives the 1st of the next
        // month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
