/*
 * A ListView that pages through data with a footer row. setCanLoadMore(true) adds the footer, and
 * onScroll calls loadMore once the end comes into view. The loading flag blocks further calls
 * until the caller reports back with onLoadComplete or onLoadCompleteNoMore. The latter turns
 * loading off for good, until setCanLoadMore(true) is called again.
 */
package com.ralvovo.gulou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovo.gulou.R;

/**
 * A ListView that asks for the next page (OnLoadMoreListener.loadMore) when scrolled to its end, if
 * setCanLoadMore(true). The caller ends a page with onLoadComplete, or with onLoadCompleteNoMore when
 * it was the last one.
 */
public class FanrRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView footer;
    /**
     * loading is set before loadMore is called, because onScroll fires many times while the end
     * stays visible.
     */
    private boolean canLoadMore, loading;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnLoadMoreListener {
        void loadMore();
    }

    /** What the footer does after the last page. */
    public enum NoMoreHandler {
        NO_MORE_LOAD_SHOW_FOOTER_VIEW, NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW
    }

    public FanrRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        setOnScrollListener(this);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // The footer is added only when the list has no footer at all, and it is not selectable.
        if (canLoadMore && getFooterViewsCount() == 0) {
            footer.setText(R.string.load_more);
            addFooterView(footer, null, false);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        onLoadMoreListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only with at least one data row beyond the footers, and when the last visible row
        // reaches the end, e.g. 10 + 6 >= 16.
        if (canLoadMore && !loading && onLoadMoreListener != null && totalItemCount > getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setText(R.string.loading);
            onLoadMoreListener.loadMore();
        }
    }

    public void onLoadComplete() {
        loading = false;
        footer.setText(R.string.load_more);
    }

    public void onLoadCompleteNoMore(NoMoreHandler handler) {
        loading = false;
        // After this, onScroll never asks again, and only setCanLoadMore(true) resumes paging.
        canLoadMore = false;
        if (handler == NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW) {
            // If the footer was removed here, a later setCanLoadMore(true) adds it back, since the
            // footer count is zero again.
            removeFooterView(footer);
        } else {
            footer.setText(R.string.loading_no_more);
        }
    }
}
