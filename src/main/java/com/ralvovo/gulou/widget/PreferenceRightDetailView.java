package com.ralvovo.gulou.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvovo.gulou.R;

/**
 * A settings row: an optional icon and a title on the left (attributes prdIcon, prdTitle), a value
 * or a small picture on the right (prdContent, setContent, setContentImg) and an arrow.
 */
public class PreferenceRightDetailView extends RelativeLayout {
    private final TextView content;
    private final ImageView contentImg;

    public PreferenceRightDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_preference_right_detail, this, true);
        content = (TextView) findViewById(R.id.prd_content);
        contentImg = (ImageView) findViewById(R.id.prd_content_img);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceRightDetailView);
        ((TextView) findViewById(R.id.prd_title)).setText(a.getString(R.styleable.PreferenceRightDetailView_prdTitle));
        content.setText(a.getString(R.styleable.PreferenceRightDetailView_prdContent));
        int icon = a.getResourceId(R.styleable.PreferenceRightDetailView_prdIcon, 0);
        ImageView iconView = (ImageView) findViewById(R.id.prd_icon);
        if (icon != 0) iconView.setImageResource(icon); else iconView.setVisibility(GONE);
        a.recycle();
    }

    public void setContent(CharSequence text) {
        content.setText(text);
    }

    /** The value shown on the right, as text ("" when none). */
    public String getContent() {
        return content.getText().toString();
    }

    /** Shows the picture at url in place of the value. */
    public void setContentImg(String url) {
        contentImg.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(url).placeholder(R.mipmap.default_img).error(R.mipmap.default_img).into(contentImg);
    }
}
