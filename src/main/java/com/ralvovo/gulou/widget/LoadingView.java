package com.ralvovo.gulou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvovo.gulou.R;

/**
 * The cover that BaseActivity and BaseFragment lay over their content: a spinner while loading, a
 * line of text for an empty or failed load, hidden otherwise. Layout: view_loading.
 */
public class LoadingView extends FrameLayout {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 empty, 1 loading, 2 failed. */
    public void setState(int state) {
        findViewById(R.id.loading_progress).setVisibility(state == 1 ? VISIBLE : GONE);
        TextView text = (TextView) findViewById(R.id.loading_text);
        text.setText(state == 1 ? R.string.loading : state == 0 ? R.string.loading_empty : R.string.loading_failed);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
