/*
 * Registers itself at construction for layout callbacks on the activity's content view. Each
 * layout pass recomputes whether the keyboard is up, and the listener is told only when that
 * answer changes.
 */
package com.quarovia.location.ipsmap.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起：内容区可见高度比根视图矮出一截即视为键盘弹出
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    /**
     * Starts false, so layouts with the keyboard hidden report nothing until it first appears.
     */
    private boolean isShow;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        // With a 2000 px root and a visible bottom of 1200, 800 px is hidden, which is above the
        // 500 px threshold.
        int keyboardHeight = contentView.getRootView().getHeight() - visible.bottom;
        // 超过根视图高度的 1/4 才算键盘，排除导航栏
        boolean show = keyboardHeight > contentView.getRootView().getHeight() / 4;
        if (show != isShow) {
            isShow = show;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
