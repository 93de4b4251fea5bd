/*
 * Colours and resizes one part of a string, returning a SpannableString that carries both spans
 * over the same range.
 */
package com.quarovia.ipsmap.ui.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 文字中一段的高亮（颜色和字号）
 */
public class SpanUtils {

    private SpanUtils() {
    }

    /** [start, end) 用 colorRes 的颜色和 textSizeSp 的字号显示；范围不合法时原样返回 */
    public static CharSequence highlight(Context context, String text, int start, int end, int colorRes, int textSizeSp) {
        // For "Room 12" with start 5 and end 7 only "12" is styled; start equal to end returns the
        // plain text.
        if (start < 0 || end > text.length() || start >= end) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes the size count in density-independent pixels.
        span.setSpan(new AbsoluteSizeSpan(textSizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
