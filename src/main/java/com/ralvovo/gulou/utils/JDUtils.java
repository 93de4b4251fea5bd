package com.ralvovo.gulou.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.http.JDHttpClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Small helpers of the app: money, resident ID numbers, the keyboard, image paths, sex labels. */
public class JDUtils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** A balance as money text with two decimals, e.g. 12.5 gives "12.50". */
    public static String getMoneyFormat(Object balance) {
        return new BigDecimal(String.valueOf(balance)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Whether idNo is a resident ID number: 18 characters (17 digits, a real birth date at 7-14, and
     * the check character that the weighted digit sum gives), or the old 15-digit form (birth date
     * yyMMdd at 7-12).
     */
    public static boolean isIdentityCode(String idNo) {
        if (idNo == null) return false;
        String id = idNo.trim().toUpperCase();
        if (id.matches("\\d{15}")) return isDate("19" + id.substring(6, 12));
        if (!id.matches("\\d{17}[0-9X]") || !isDate(id.substring(6, 14))) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        return ID_CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return f.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A link followed in a page: one on the host of startUrl loads in the view, any other opens outside the app, so
     * the pages' script bridge only serves the app's own pages.
     */
    public static void openLink(WebView view, String startUrl, String url) {
        String host = Uri.parse(startUrl).getHost();
        if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
            view.loadUrl(url);
            return;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("JDUtils", "no activity for " + url);
        }
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideIME(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** A server image path ("/attached/...") as a URL on the hospital server; full URLs stay as they are. */
    public static String getRemoteImagePath(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        return JDHttpClient.getHost() + (path.startsWith("/") ? "" : "/") + path;
    }

    /** The label of sex code 1 (女) or 2 (男); other codes give "". */
    public static String getSexInfo(Context context, int sex) {
        return sex == 1 ? context.getString(R.string.sex_female) : sex == 2 ? context.getString(R.string.sex_male) : "";
    }

    /** The top activity of activity's parent chain (an activity inside a TabActivity, say). */
    public static Activity getRootActivity(Activity activity) {
        while (activity.getParent() != null) activity = activity.getParent();
        return activity;
    }
}
