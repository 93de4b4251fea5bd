package cn.jiadao.corelibs.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the private "corelibs" module's ToastUtils (not published): shows a toast. */
public class ToastUtils {
    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null) return;
        Toast.makeText(context, text, duration).show();
    }
}
