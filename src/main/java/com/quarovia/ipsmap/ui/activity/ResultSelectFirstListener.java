/*
 * Forwards a list item click to IpsMapActivity.onResultSelectFirst with the captured activity, the
 * captured results list and the clicked position. The list reference is stored as given, not
 * copied, so changes made to that list later are seen when a click arrives.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.adapter.OnItemClickListener;

import java.util.ArrayList;

final class ResultSelectFirstListener
        implements OnItemClickListener {
    private final IpsMapActivity activity;
    private final ArrayList results;

    private ResultSelectFirstListener(IpsMapActivity activity, ArrayList results) {
        this.activity = activity;
        this.results = results;
    }

    public static OnItemClickListener create(IpsMapActivity activity, ArrayList results) {
        return new ResultSelectFirstListener(activity, results);
    }

    @Override
    public void onItemClick(int n) {
        IpsMapActivity.onResultSelectFirst(this.activity, this.results, n);
    }
}
