/*
 * Builds one single-line tag with fixed padding, 13sp text and a shared background, then wires its
 * click and long press to an OnTagClickListener. Position and text are captured when the view is
 * built, so the listener gets those values even if the tags around it are reordered later.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * TagContainerLayout 里的一个标签，点击和长按报告自己的位置和文字
 */
public class TagView extends TextView {

    public TagView(Context context, final int position, final String text, final OnTagClickListener listener) {
        super(context);
        // Padding is 12 dp on the sides and 6 dp at the top and bottom, converted to pixels for
        // this screen.
        int h = DensityUtils.dp2px(context, 12);
        int v = DensityUtils.dp2px(context, 6);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(ContextCompat.getColor(context, R.color.ipsmap_tvBlack2));
        setBackgroundResource(R.drawable.ipsmap_tag_bg);
        // With a null listener no handlers are set, so the tag only displays its text.
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTagClick(position, text);
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onTagLongClick(position, text);
                    // Returning true consumes the long press, so a plain click is not also
                    // delivered when the finger lifts.
                    return true;
                }
            });
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * The handlers in this class call only the other two methods.
         */
        void onTagRemoveClick(int position);
    }
}
