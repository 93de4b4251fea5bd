/*
 * LinearLayoutManager whose layout pass survives an IndexOutOfBoundsException: the exception is
 * logged and swallowed, so that pass ends early instead of crashing the app. Scrolling, measuring
 * and all other behaviour come unchanged from the parent.
 */
package com.quarovia.ipsmap.ui.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quarovia.location.ipsmap.utils.L;

/**
 * LinearLayoutManager，列表数据在布局过程中被替换时不崩溃（RecyclerView 的 "Inconsistency detected"）
 */
public class FixLinearLayoutManager extends LinearLayoutManager {

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            L.e("FixLinearLayoutManager", e.toString());
        }
    }
}
