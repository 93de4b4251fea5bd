package com.ralvovo.gulou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * MainActivity's bottom tab bar: a row of radio buttons, each tagged in the layout with its tab
 * index (android:tag). Checking one, by a tap or by setTabCurrenItem, tells the listener.
 */
public class MainNavigateTabBar extends RadioGroup {
    private OnTabSelectedListener listener;

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View tab = findViewById(checkedId);
                if (listener != null && tab != null && ((RadioButton) tab).isChecked()) {
                    listener.onTabSelected(Integer.parseInt(String.valueOf(tab.getTag())));
                }
            }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        listener = l;
    }

    /** Selects the tab tagged index. */
    public void setTabCurrenItem(int index) {
        View tab = findViewWithTag(String.valueOf(index));
        if (tab != null) ((RadioButton) tab).setChecked(true);
    }
}
