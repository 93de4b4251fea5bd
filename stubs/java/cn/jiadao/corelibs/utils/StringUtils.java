package cn.jiadao.corelibs.utils;

/** Stand-in for the private "corelibs" module's StringUtils (not published). */
public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
