package cn.jiadao.corelibs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the private "corelibs" module's TimeUtils (not published): formats a time in milliseconds. */
public class TimeUtils {
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }
}
