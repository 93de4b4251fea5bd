// Stand-in for AndroidPicker (cn.qqtheme.framework.util.ConvertUtils), which is not served: the one
// conversion the app calls.
package cn.qqtheme.framework.util;

import android.content.Context;

public class ConvertUtils {
    /** dp to pixels, rounded. */
    public static int toPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
